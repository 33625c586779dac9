/*
 * Exercises the feature screens reached from the home cards: each test signs in with signedIn,
 * opens StudentsActivity or EmployeeActivity directly, and follows cards with tap, which takes the
 * started intent, checks its class and builds that activity. The h2000dp qualifier gives a tall
 * screen, so lists create their rows and tests can count them through childCount. Pager pages are
 * read through ViewPagerAdapter.getItem, waiting until they show text, and spinners are driven by
 * choose, which turns on real spinner selection only around setSelection. answering sets the
 * stub's reply for a test, and the payment post is replayed over HttpURLConnection.
 */
package cyvodor.webschool

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import cyvodor.webschool.New.Activity.*
import cyvodor.webschool.utils.PreferenceUtils
import cyvodor.webschool.utils.TraknpayRequestActivity
import cyvodor.webschool.utils.ViewPagerAdapter
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate


/** Assignments, library, fees and payment, transport, pickup and lunch, driven from the home screens' cards. */
@Config(qualifiers = "h2000dp")
class FeaturesTest : StubServerCase() {

    /** Signs in and opens that user's home (login as stored by Login, with the food and pickup cards on). */
    private fun home(user: String = "st1", login: String = "student", child: String = "st1"): Activity {
        signedIn(user, login, child)
        // Set before the home is opened, so its food and pickup cards reflect these values.
        Wschool.editor.putBoolean("foodorderbutton", true).putBoolean("pickupbutton", true).commit()
        return open(if (login == "employee") EmployeeActivity::class.java else StudentsActivity::class.java).get()
    }

    /** Taps the view and builds the activity it starts. */
    private fun <T : Activity> tap(v: View, from: Activity, type: Class<T>) = v.performClick().let {
        // Takes the intent, so a second tap in a test sees only its own start; a click that
        // started nothing fails here.
        val next = shadowOf(from).nextStartedActivity
        assertEquals(type.name, next.component!!.className)
        // Returns the controller, so tests can pause, resume or destroy the screen.
        open(type, next)
    }

    /**
     * The default home() is evaluated on each call, signing in as st1 again.
     */
    private fun <T : Activity> card(id: Int, type: Class<T>, home: Activity = home()) = tap(home.findViewById(id), home, type)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The texts of tab [i] once its page shows. */
    private fun page(pager: ViewPager, i: Int): List<String> {
        pager.currentItem = i
        // A lambda so the view is read again on every check, since the page's view exists only
        // once the pager has created it.
        val view = { (pager.adapter as ViewPagerAdapter).getItem(i).view }
        waitFor { view()?.let { texts(it).isNotEmpty() } == true }
        return texts(view()!!)
    }

    private fun choose(spinner: Spinner, i: Int) {
        // Waits until the adapter has more than i items and a selection is shown, so setSelection
        // has an item to move to.
        waitFor { spinner.adapter?.count ?: 0 > i && spinner.selectedView != null }
        System.setProperty("robolectric.useRealSpinnerSelection", "true")  // select and lay out as a device does
        spinner.setSelection(i)
        System.clearProperty("robolectric.useRealSpinnerSelection")
        // The selection listener may load dependent data, so callers wait on its results after
        // this.
        waitFor { spinner.selectedItemPosition == i }
    }

    @Test
    fun studentSeesClassAssignmentsAndOpensOne() {
        val c = card(R.id.assignmentCV, Assignments::class.java)
        val list = c.get()
        val rows = list.findViewById<ListView>(R.id.listView)
        // Two rows for the assignments of st1's class.
        waitFor { rows.childCount == 2 }
        // Keeps only these four titles in the order shown, which proves "Tables" is not listed.
        assertEquals(listOf("Fractions", "Mathematics", "English"), shown(list).filter { it in setOf("Fractions", "Mathematics", "English", "Tables") })
        // Students get no button to create an assignment.
        assertEquals(View.GONE, list.findViewById<View>(R.id.fab).visibility)
        // The second assignment has no attachment, so its download icon is hidden.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById<View>(R.id.circularDownload).visibility)
        rows.performItemClick(rows.getChildAt(0), 0, 0)
        val details = open(AssignmentDetails::class.java, shadowOf(list).nextStartedActivity).get()
        // The due date is the 20th of the current month.
        assertTrue(shown(details).containsAll(listOf("Mathematics", "Fractions", LocalDate.now().withDayOfMonth(20).toString())))
        val web = details.findViewById<WebView>(R.id.webDescrp)
        val link = server.host() + "/files/worksheet-fractions.txt"
        // The description is shown as HTML with the attachment appended as a link to the stub's
        // files path.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("Solve the worksheet.</div><p><a href='$link'>worksheet-fractions.txt</a>"))
        // Acts as a tap on the link; the client hands it to an outside viewer, seen as a started
        // intent with that URL.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link)
        assertEquals(link, shadowOf(details).nextStartedActivity.dataString)
        // back on the list when none are left: it shows none
        answering(200, """{"sts":"1","rlt":[]}""")
        // Pausing and resuming reloads the list, which is now answered with the empty rlt.
        c.pause().resume()
        waitFor { toast() == list.getString(R.string.no_assignment) }
        waitFor { rows.childCount == 0 }
    }

    @Test
    fun employeeCreatesAssignmentThatShowsInTheList() {
        val c = card(R.id.assignmentCV, Assignments::class.java, home("emp1", "employee"))
        val fab = c.get().findViewById<View>(R.id.fab)
        assertEquals(View.VISIBLE, fab.visibility)
        val form = tap(fab, c.get(), CreateAssignment::class.java).get()
        // Picks the class at index 1 once the class list has loaded.
        choose(form.findViewById(R.id.classSpinner), 1)
        form.findViewById<EditText>(R.id.subject).setText("Mathematics")
        form.findViewById<EditText>(R.id.title).setText("Shapes")
        form.findViewById<View>(R.id.create).performClick()
        // Without a description, and with no date yet, the form refuses with a toast and stays
        // open.
        assertEquals(form.getString(R.string.enter_all_details), toast())
        form.findViewById<EditText>(R.id.description).setText("Draw three shapes.")
        form.findViewById<View>(R.id.dateTV).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from zero, so month 0 is January and the field shows 2030-01-15.
        picker.updateDate(2030, 0, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shown(form).contains("2030-01-15") }
        form.findViewById<View>(R.id.create).performClick()
        // A successful create finishes the form.
        waitFor { form.isFinishing }
        c.pause().resume()
        waitFor { shown(c.get()).containsAll(listOf("Shapes", "2030-01-15")) }
        // The list now counts four entries, the new one included.
        assertEquals(4, c.get().findViewById<ListView>(R.id.listView).adapter.count)
    }

    @Test
    fun libraryTabsThenARequestedBookShowsAsRequested() {
        val lib = card(R.id.libraryCV, LibraryActivity::class.java).get()
        val pager = lib.findViewById<ViewPager>(R.id.viewPager)
        waitFor { pager.adapter != null }
        val tabs = lib.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("All", "My Books", "Requested"), (0..2).map { tabs.getTabAt(it)!!.text.toString() })
        // Each book takes four texts on a page, so indexes 0 and 1 of every group of four are the
        // title and its status.
        assertEquals(listOf("Stars and Planets", "Rejected", "The Way Things Work", "Returned", "The Secret Garden", "Not returned"),
            page(pager, 0).filterIndexed { i, _ -> i % 4 < 2 })
        assertEquals(listOf("The Way Things Work", "The Secret Garden"), page(pager, 1).filterIndexed { i, _ -> i % 4 == 0 })
        assertEquals(listOf("Stars and Planets"), page(pager, 2).filterIndexed { i, _ -> i % 4 == 0 })

        val req = tap(lib.findViewById(R.id.fab), lib, RequestBook::class.java).get()
        // The third category, then its second book, whose ISBN must show before the request.
        choose(req.findViewById(R.id.category_list), 2)
        choose(req.findViewById(R.id.book_list), 1)
        waitFor { shown(req).contains("ISBN No: 9780395938478") }
        req.findViewById<View>(R.id.request).performClick()
        waitFor { req.isFinishing }
        assertEquals(req.getString(R.string.book_request_sent), toast())
        // A fresh LibraryActivity, so its Requested tab is loaded again from the server.
        val again = open(LibraryActivity::class.java).get().findViewById<ViewPager>(R.id.viewPager)
        waitFor { again.adapter != null }
        assertEquals(listOf("The Way Things Work", "Requested"), page(again, 2).take(2))
    }

    @Test
    fun bookRequestNeedsABookAndIsRefusedForABookAlreadyOut() {
        signedIn("st1", "student", "st1")
        val req = open(RequestBook::class.java).get()
        // Nothing chosen yet, so the request is refused without reaching the server.
        req.findViewById<View>(R.id.request).performClick()
        assertEquals(req.getString(R.string.choose_book_details), toast())
        choose(req.findViewById(R.id.category_list), 1)
        choose(req.findViewById(R.id.book_list), 1)
        waitFor { shown(req).contains("ISBN No: 9780141321066") }
        req.findViewById<View>(R.id.request).performClick()
        // The server refuses a book that is already out, and the screen stays open.
        waitFor { toast() == req.getString(R.string.requesst_failed) }
        assertFalse(req.isFinishing)
        // the server's categories after Reference: one without an id, then Magazines, which has no books
        val categories = req.findViewById<Spinner>(R.id.category_list)
        // Finds Magazines by its label rather than by a fixed index.
        choose(categories, (0 until categories.adapter.count).first { categories.adapter.getItem(it) == "Magazines" })
        val books = req.findViewById<Spinner>(R.id.book_list)
        waitFor { toast() == req.getString(R.string.no_book_found) && books.selectedItemPosition == 0 }
        // Only the placeholder entry remains, so the later request is refused like an empty
        // choice.
        assertEquals(1, books.adapter.count)
        req.findViewById<View>(R.id.request).performClick()
        assertEquals(req.getString(R.string.choose_book_details), toast())
    }

    private fun fees(): Pair<FeesActivity, ViewPager> {
        val fees = card(R.id.feesCV, FeesActivity::class.java).get()
        val pager = fees.findViewById<ViewPager>(R.id.viewPagerS)
        // Ready once all four pages exist and the preselected total reads 15250.00, which every
        // fees test starts from.
        waitFor { pager.adapter?.count == 4 && fees.selectedAmount.text == "₹ 15250.00" }
        return fees to pager
    }

    @Test
    fun feesTabsAndTheSelectedTotalKeepTheMandatoryFee() {
        val (fees, pager) = fees()
        val tabs = fees.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("All", "Unpaid", "Paid", "Invoice"), (0..3).map { tabs.getTabAt(it)!!.text.toString() })
        // The total of all dues, shown without decimals.
        assertEquals("₹ 36250", fees.amount.text.toString())
        val all = page(pager, 0)
        assertTrue(all.containsAll(listOf("Tuition Fee", "Term 1", "Term 2", "Term 3", "Transport Fee", "₹ 15250.0", "Unpaid")))
        assertEquals(listOf("Term 2", "Term 3"), page(pager, 1).filter { it.startsWith("Term") })
        assertEquals(listOf("Term 1"), page(pager, 2).filter { it.startsWith("Term") })
        // The Invoice page lists the paid receipt with its amount, number and mode.
        assertTrue(page(pager, 3).containsAll(listOf("₹ 21000", "Receipt No: INV-1001", "Mode of pay: Cash")))

        pager.currentItem = 0
        val list = (pager.adapter as ViewPagerAdapter).getItem(0).view as ViewGroup
        // Finds the row on the All page by its title and clicks it, which toggles that fee.
        fun tick(title: String) = (0 until list.childCount).map { list.getChildAt(it) }
            .first { (it.findViewById<View>(R.id.title) as? TextView)?.text == title }.performClick()
        tick("Term 3")
        // Ticking Term 3 adds 15000: 15250.00 + 15000 gives 30250.00.
        assertEquals("₹ 30250.00", fees.selectedAmount.text.toString())
        tick("Term 2")  // mandatory: stays ticked
        tick("Term 3")
        // Unticking Term 3 gives back 15250.00, so Term 2 stayed in the total after its click.
        assertEquals("₹ 15250.00", fees.selectedAmount.text.toString())
    }

    @Test
    fun feesInFrenchKeepEveryDueAndTheAmountInFigures() {
        // Set before the screen opens, so the fees load in French.
        PreferenceUtils.setLanguage(RuntimeEnvironment.getApplication(), "fr")
        val (_, pager) = fees()
        // The unpaid list still holds both terms.
        assertEquals(listOf("Term 2", "Term 3"), page(pager, 1).filter { it.startsWith("Term") })
    }

    @Test
    fun feesShowTheErrorWhenTheServerRefuses() {
        signedIn("st1", "student", "st1")
        answering(401, "")
        open(FeesActivity::class.java)
        // Waits for a third toast after the 401 with an empty body.
        waitFor { ShadowToast.shownToastCount() == 3 }
    }

    /**
     * Posts [body] to [url] and returns the response text; use closes the output stream before the
     * answer is read.
     */
    private fun post(url: String, body: String) = (URL(url).openConnection() as HttpURLConnection).run {
        doOutput = true
        outputStream.use { it.write(body.toByteArray()) }
        inputStream.reader().readText()
    }

    @Test
    @Config(shadows = [PostingWebView::class])
    fun payNowPostsASignedRequestThatTheGatewayAnswersUnpaid() {
        val (fees, _) = fees()
        waitFor { fees.payNow.visibility == View.VISIBLE }
        fees.payNow.performClick()
        waitFor { shadowOf(fees).peekNextStartedActivity() != null }
        val next = shadowOf(fees).nextStartedActivity
        // The pay button passes the selected total and the mode to the next screen.
        assertEquals(listOf("15250.00", "LIVE"), listOf(next.getStringExtra("amount"), next.getStringExtra("mode")))
        // Building the payment screen makes its WebView post the request, kept in
        // PostingWebView.posted.
        open(TraknpayRequestActivity::class.java, next)
        val (url, body) = PostingWebView.posted!!
        assertEquals(server.host() + "/gateway/paymentrequest", url)
        val page = post(url, body)
        // The gateway on the stub answers the signed request with an unpaid result naming the
        // student and fee.
        assertTrue(page, page.contains("amount 15250.00 INR: the payment was not completed.</p><p>Status: unpaid</p><p>Order for Maya Lopez: Tuition Fee"))
        // Replacing the first character after hash= breaks the signature, and the gateway refuses
        // the request.
        assertTrue(post(url, body.replace(Regex("hash=\\w"), "hash=x")).contains("Payment request refused"))
    }

    @Test
    fun transportListsTheRouteOnceAndTheVehicleMovesOnTheMap() {
        // location allowed: the geocoder here finds no address for the vehicle
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val c = card(R.id.transportationCV, Transportation::class.java)
        val routes = c.get().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { routes.childCount > 0 }
        // The route appears once in the list, not once per poll.
        assertEquals(1, routes.adapter!!.itemCount)
        assertTrue(shown(c.get()).contains("Vehicle Number: KL-11-AB-1234"))
        // The map fragment here shows its markers as lines of text in its first child view.
        val map = (c.get().supportFragmentManager.findFragmentById(R.id.mapFragment)!!.view as ViewGroup).getChildAt(0) as TextView
        // Picks the vehicle's line by its coordinate prefix.
        val van = { map.text.lines().firstOrNull { it.startsWith(" (11.2") } }
        waitFor { map.text.contains("School name (11.2123, 76.1188)") && van() != null }
        val first = van()
        // Counts Volley network dispatcher threads, so a poll that created a new request queue
        // would raise the count.
        val dispatchers = { Thread.getAllStackTraces().keys.count { it is com.android.volley.NetworkDispatcher } }
        val before = dispatchers()
        // Waits for the next poll to move the vehicle.
        waitFor { van() != first }
        assertEquals(before, dispatchers())  // each poll goes through the same queue
        c.destroy()
    }

    @Test
    fun guardianRequestsAPickup() {
        // A guardian with st1 as the chosen child.
        val p = card(R.id.pickupCV, StudentPickup::class.java, home("gu1", "guardian", "st1")).get()
        val rows = p.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rows.childCount == 2 }
        // The first child can still be sent, so its row ends with the Send Now action.
        assertEquals(listOf("Maya Lopez", "Grade 5-A", "Send Now"), texts(rows.getChildAt(0)))
        assertEquals("Dismissed", texts(rows.getChildAt(1)).last())
        rows.getChildAt(0).findViewById<View>(R.id.status).performClick()
        // Sending turns the row's status to Pending.
        waitFor { texts(rows.getChildAt(0)).last() == "Pending" }
    }

    @Test
    fun lunchIsOrderedOnceADay() {
        val home = home()
        // Clicks the card, confirms the question and returns the message of the dialog that
        // follows.
        fun order(): String {
            home.findViewById<View>(R.id.orderFoodCV).performClick()
            val ask = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(home.getString(R.string.order_confirm), shadowOf(ask).message)
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The result is a new dialog, so the wait ends once the latest dialog is no longer the
            // question.
            waitFor { ShadowAlertDialog.getLatestAlertDialog() != ask }
            return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        }
        assertEquals("Lunch ordered for Maya Lopez on ${LocalDate.now()}.", order())
        // A second order on the same day is refused with the already-ordered message.
        assertEquals("Lunch is already ordered for Maya Lopez on ${LocalDate.now()}.", order())
    }
}
