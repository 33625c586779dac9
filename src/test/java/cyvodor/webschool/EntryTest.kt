/*
 * Drives the app's entry screens with Robolectric against the stub server from StubServerCase,
 * starting from Splash_screen and following each started intent by building the activity it names.
 * The helpers build on each other: login opens the launcher and fills Login, home waits for Login
 * to start something and opens it, and profile and sheet select the profile tab and press a button
 * inside a fragment found by its tag. The tags looked up are "1" for the home tab and "4" or "5"
 * for the employee or student profile, as homesKeepOneOfEachTabWhenRecreated checks. Tests that
 * sign in more than once call Wschool.clearAll in between, so each pass starts without the last
 * session's preferences.
 */
package cyvodor.webschool

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import cyvodor.webschool.New.Activity.*
import cyvodor.webschool.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Entry: sign-in, child choice, homes, profiles, language, logout, ERP web login, notifications. */
class EntryTest : StubServerCase() {

    /**
     * Takes the intent rather than peeking at it, so a second call returns the one after it, or
     * null; callers that only wait use peekNextStartedActivity so that next can still take it.
     */
    fun started(from: Activity): Intent? = shadowOf(from).nextStartedActivity

    /** Opens what [from] started last, as the system would. */
    fun next(from: Activity): AppCompatActivity {
        // Fails the test if nothing was started. The class is loaded from the intent's component
        // name so any screen can be built, and the intent is passed on so its extras reach the new
        // activity.
        val i = started(from)!!
        return open(Class.forName(i.component!!.className) as Class<AppCompatActivity>, i).get()
    }

    /** Lets layout and timers run. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** From the launcher, fills in Login and presses sign in. */
    fun login(user: String, pass: String): Activity {
        // With no saved session the launcher starts Login, which the assertion confirms before the
        // fields are filled.
        val login = next(open(Splash_screen::class.java).get())
        assertEquals(Login::class.java, login.javaClass)
        login.findViewById<EditText>(R.id.username).setText(user)
        login.findViewById<EditText>(R.id.password).setText(pass)
        // An empty field is rejected at once with a toast, while a real attempt finishes later,
        // which is why callers wait for a started activity or a toast count.
        login.findViewById<Button>(R.id.login).performClick()
        return login
    }

    /** Signs in from the launcher and opens the home it leads to. */
    fun home(user: String, pass: String): AppCompatActivity {
        val login = login(user, pass)
        // Peeks rather than takes, so next(login) below still finds the intent.
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        return next(login)
    }

    /**
     * The !! fails when no fragment has the tag, and requireView throws if that fragment has no
     * view yet.
     */
    fun fragmentView(home: AppCompatActivity, tag: String): View = home.supportFragmentManager.findFragmentByTag(tag)!!.requireView()

    /** Whether every one of [parts] is within some shown text. */
    fun sees(a: Activity, vararg parts: String) = parts.all { p -> shown(a).any { it.contains(p) } }

    /** Shows the profile tab and waits for its data. */
    fun profile(home: AppCompatActivity, name: String) {
        // Setting the selected item runs the navigation listener, which shows the profile
        // fragment.
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_profile
        // Waits until the name from the server appears, then settles so the rest of the profile
        // lays out.
        waitFor { shown(home).contains(name) }
        settle()
    }

    /** Opens the profile's bottom sheet. */
    fun sheet(home: AppCompatActivity, button: Int, tag: String): android.app.Dialog {
        // Selects the profile tab first so the fragment with [tag] exists and has a view before
        // its button is clicked.
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_profile
        fragmentView(home, tag).findViewById<View>(button).performClick()
        // The latest dialog Robolectric recorded, which is the sheet only if nothing opened
        // another dialog after the click.
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun signInOpensEachRolesHome() {
        // Each triple pairs credentials with the screen that role's sign-in should start; a
        // guardian goes to child selection rather than to a home.
        for ((user, pass, home) in listOf(Triple("st1", "student123", StudentsActivity::class.java),
                Triple("gu1", "guardian123", Student_selection::class.java), Triple("emp1", "teacher123", EmployeeActivity::class.java))) {
            // Drops the previous pass's session, so the launcher shows Login again instead of the
            // last home.
            Wschool.clearAll()
            val login = login(user, pass)
            // The also block asserts the class as soon as an intent appears and still yields
            // non-null, so the wait ends and a wrong screen fails right away.
            waitFor { started(login)?.also { assertEquals(home.name, it.component!!.className) } != null }
            assertTrue(login.isFinishing)
            assertEquals(user, Wschool.sharedPreferences.getString("userid", ""))
        }
        // the session is kept: the launcher opens the last home at once
        assertEquals(EmployeeActivity::class.java.name, started(open(Splash_screen::class.java).get())!!.component!!.className)
    }

    @Test
    fun homesKeepOneOfEachTabWhenRecreated() {
        // Each triple holds the user, the stored login type and the tag of that role's profile
        // fragment: "4" for the employee, "5" for the student.
        for ((user, login, profile) in listOf(Triple("emp1", "employee", "4"), Triple("st1", "student", "5"))) {
            // Only the student gets a student id; the employee is stored with an empty one.
            signedIn(user, login, if (login == "student") user else "")
            val c = open(if (login == "employee") EmployeeActivity::class.java else StudentsActivity::class.java)
            c.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_profile
            // recreate brings back the fragments the fragment manager saved, so the checks below
            // prove the home reuses them instead of showing another copy of a tab.
            c.recreate()
            // Settles, then lists the tags of the visible fragments in the nav host, so exactly
            // one tag means exactly one tab is shown.
            fun shown(): List<String?> = settle().let { c.get().supportFragmentManager.fragments.filter { it.id == R.id.nav_host_fragment && !it.isHidden }.map { it.tag } }
            assertEquals(listOf(profile), shown())
            c.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_home
            // Switching back to the home tab after the recreate still leaves only tag "1" visible.
            assertEquals(listOf("1"), shown())
        }
    }

    @Test
    fun wrongPasswordEmptyFieldOrNoServerStaysOnLogin() {
        // An empty password gives the toast synchronously, before any request.
        var login = login("st1", "")
        assertEquals(login.getString(R.string.enter_all_details), ShadowToast.getTextOfLatestToast())
        login = login("st1", "nope")
        // The count of 2 covers the earlier empty-field toast plus the failure toast from the
        // server's answer.
        waitFor { ShadowToast.shownToastCount() == 2 }
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(!login.isFinishing && started(login) == null)
        // A refused sign-in must not store the logged-in flag.
        assertTrue(!Wschool.sharedPreferences.getBoolean("logFLAG", false))
        // With the stub server stopped the connection fails, and Login reports no network rather
        // than a wrong password.
        server.stop()
        login("st1", "student123")
        waitFor { ShadowToast.shownToastCount() == 3 }
        assertEquals(login.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun guardianChoosesThenSwitchesChild() {
        // gu1's sign-in leads to Student_selection, so home returns the chooser rather than a home
        // screen.
        val choose = home("gu1", "guardian123")
        val list = choose.findViewById<LinearLayout>(R.id.students)
        // One row for each of the two children the server returns for gu1.
        waitFor { list.childCount == 2 }
        assertTrue(shown(choose).containsAll(listOf("Maya Lopez", "Grade 5-A", "Leo Lopez", "Grade 3-B")))
        // The second row is Leo, so the stored student id becomes st2 before the home opens.
        list.getChildAt(1).performClick()
        assertEquals("st2", Wschool.sharedPreferences.getString("studentid", ""))
        val home = next(choose)
        profile(home, "Leo Lopez")
        // On the student profile (tag "5") bookmark_logo opens the sheet, whose switchStudent
        // button the next line expects to be visible for a guardian.
        val sheet = sheet(home, R.id.bookmark_logo, "5")
        sheet.findViewById<View>(R.id.switchStudent).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        assertTrue(home.isFinishing)
        val again = next(home)
        assertEquals(Student_selection::class.java, again.javaClass)
        // back from the switch returns to the home
        again.onBackPressed()
        // Back from a chooser reached through the switch starts the student home again rather than
        // leaving the app.
        assertEquals(StudentsActivity::class.java.name, started(again)!!.component!!.className)
        // The launcher also goes straight to the student home, so switching kept the session.
        assertEquals(StudentsActivity::class.java.name, started(open(Splash_screen::class.java).get())!!.component!!.className)
    }

    /**
     * Used for both roles: checks the news list, that each card in [cards] starts its screen, and
     * the website link. Each started(home) takes its intent, so every click is checked against its
     * own intent only.
     */
    fun checkCards(home: AppCompatActivity, cards: Map<Int, Class<*>>) {
        val view = fragmentView(home, "1")
        val news = view.findViewById<RecyclerView>(R.id.newsRV)
        waitFor { news.adapter != null }
        settle()
        // The stub server's news gives four rows.
        assertEquals(4, news.adapter!!.itemCount)
        assertTrue(shown(home).containsAll(listOf("Greenfield Demo School", "Annual Sports Day")))
        news.getChildAt(0).performClick()
        // The first row opens its details with news_id "1".
        assertEquals("1", started(home)!!.getStringExtra("news_id"))
        for ((id, screen) in cards) {
            view.findViewById<View>(id).performClick()
            assertEquals(screen.name, started(home)!!.component!!.className)
        }
        view.findViewById<View>(R.id.website).performClick()
        // The expected link is the stub's base URL with its api/ part replaced by
        // files/website.html.
        assertEquals(server.baseUrl().replace("api/", "files/website.html"), started(home)!!.dataString)
        // made again, as on coming back to it: the news once, and a link no app opens is an error, not a crash
        Wschool.editor.putString("school_website", "demo.school").commit()
        remake(home.supportFragmentManager.findFragmentByTag("1")!!)
        val news2 = fragmentView(home, "1").findViewById<RecyclerView>(R.id.newsRV)
        waitFor { news2.adapter != null }
        // Still 4 rather than 8: the remade fragment does not append the news to its earlier list.
        assertEquals(4, news2.adapter!!.itemCount)
        // With checkActivities on, startActivity throws ActivityNotFoundException for an intent
        // nothing resolves, as a device does; it is turned off again right after the click.
        shadowOf(home.application).checkActivities(true)
        fragmentView(home, "1").findViewById<View>(R.id.website).performClick()
        shadowOf(home.application).checkActivities(false)
        // The home catches that failure and shows the error toast.
        assertEquals(home.getString(R.string.error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun homeCardsLinksAndNews() {
        // Student cards; the employee run below differs, for example its leaveCV opens
        // AttendanceActivity.
        checkCards(home("st1", "student123"), mapOf(R.id.attendanceCV to AttendanceActivity::class.java, R.id.timetableCV to TimeTable::class.java,
            R.id.examsCV to ExamsActivity::class.java, R.id.assignmentCV to Assignments::class.java, R.id.libraryCV to LibraryActivity::class.java,
            R.id.eventsCV to EventsActivity::class.java, R.id.transportationCV to Transportation::class.java, R.id.feesCV to FeesActivity::class.java))
        // Clears the student session so the launcher leads to Login again for emp1.
        Wschool.clearAll()
        checkCards(home("emp1", "teacher123"), mapOf(R.id.attendanceCV to EmployeeAttendance::class.java, R.id.leaveCV to AttendanceActivity::class.java,
            R.id.liveClassCV to GoLiveActivity::class.java, R.id.timetableCV to TimeTable::class.java, R.id.assignmentCV to Assignments::class.java))
    }

    @Test
    fun profilesShowServersData() {
        val home = home("st1", "student123")
        profile(home, "Maya Lopez")
        // The first page of the student profile holds the stub server's record for st1.
        assertTrue(sees(home, "ADM-5012", "Grade 5 - A", "+91 90000 00012", "14-06-2016", "Kozhikode"))
        // the Parents and Guardian tabs
        val pager = fragmentView(home, "5").findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPagerr)
        // Settles after each page change so the page lays out and sees can find its text.
        pager.currentItem = 1; settle()
        assertTrue(sees(home, "Rita Lopez", "Doctor"))
        pager.currentItem = 2; settle()
        assertTrue(sees(home, "carlos@demo.mail", "B.Tech"))
        // made again, as on coming back to it: the tabs show again
        remake(home.supportFragmentManager.findFragmentByTag("5")!!)
        // After the remake the first page's data shows again.
        waitFor { sees(home, "Kozhikode") }
        Wschool.clearAll()
        val emp = home("emp1", "teacher123")
        // Anna Berg is the name the stub server gives emp1.
        profile(emp, "Anna Berg")
        assertTrue(sees(emp, "Mathematics", "EMP-001", "anna.berg@demo.school", "03-04-1985"))
    }

    @Test
    fun languageChoiceRestartsInIt() {
        val home = home("st1", "student123")
        // The student sheet's language button opens the choice dialog read just below.
        sheet(home, R.id.bookmark_logo, "5").findViewById<View>(R.id.language).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Lets the dialog and its spinner lay out before a choice is made.
        settle()
        // picked as on a device: the listener hears of it when the spinner lays out the choice
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        // Index 2 is the entry whose code is stored as "fr", as the assertion below shows.
        dialog.findViewById<Spinner>(R.id.spinner1).setSelection(2)
        settle()
        // Cleared at once so spinners elsewhere keep Robolectric's default selection behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection")
        dialog.findViewById<Button>(R.id.buttonOk).performClick()
        assertEquals("fr", PreferenceUtils.getlanguage(home))
        // Applying the language finishes the home so it restarts in the new language.
        assertTrue(home.isFinishing)
        val again = next(home)
        // The restarted home shows its tab title in French.
        assertTrue(shown(again).contains("Accueil"))
        fragmentView(again, "1").findViewById<View>(R.id.examsCV).performClick()
        assertTrue(sees(next(again), "Examens", "Résultats"))
    }

    @Test
    fun logoutWipesSessionAndShowsLogin() {
        val home = home("emp1", "teacher123")
        // The employee profile is tag "4", and its bottomSheetDialogIcon opens the sheet with
        // logout.
        sheet(home, R.id.bottomSheetDialogIcon, "4").findViewById<View>(R.id.logout).performClick()
        waitFor { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(Login::class.java.name, started(home)!!.component!!.className)
        // Logout clears both the logged-in flag and the user id.
        assertTrue(!Wschool.sharedPreferences.getBoolean("logFLAG", true) && Wschool.sharedPreferences.getString("userid", "") == "")
        // With the session gone the launcher shows Login again.
        assertEquals(Login::class.java.name, started(open(Splash_screen::class.java).get())!!.component!!.className)
    }

    @Test
    fun logoutEndsOnLoginThoughTheHomeIsLeftDuringTheWait() {
        // Every place logout is offered: the student profile "5" through bookmark_logo, tabs "4"
        // and "2" through studentPic, and the employee profile "4".
        for ((login, tag, button) in listOf(Triple("student", "5", R.id.bookmark_logo), Triple("student", "4", R.id.studentPic),
                Triple("student", "2", R.id.studentPic), Triple("employee", "4", R.id.bottomSheetDialogIcon))) {
            signedIn(if (login == "student") "st1" else "emp1", login, "st1")
            val c = open(if (login == "student") StudentsActivity::class.java else EmployeeActivity::class.java)
            fragmentView(c.get(), tag).findViewById<View>(button).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.logout).performClick()
            c.pause().stop().destroy() // back pressed within the two seconds
            // Reads the intents the destroyed activity recorded, so this passes only if the
            // pending logout still starts Login after the home is gone.
            waitFor { started(c.get())?.also { assertEquals(Login::class.java.name, it.component!!.className) } != null }
        }
    }

    @Test
    @Config(shadows = [PostingWebView::class])
    fun erpWebLoginNamesTheUser() {
        val home = home("st1", "student123")
        fragmentView(home, "1").findViewById<View>(R.id.erpLoginCV).performClick()
        // Building the ERP screen makes its WebView post; PostingWebView.posted then holds that
        // url and form body.
        next(home)
        val (url, body) = PostingWebView.posted!!
        assertEquals(server.baseUrl() + "loginapp", url)
        // Replays the same body over a plain connection, so the server's answer to exactly that
        // post is checked.
        val c = URL(url).openConnection() as HttpURLConnection
        c.doOutput = true
        c.outputStream.write(body.toByteArray())
        assertTrue(c.inputStream.reader().readText().contains("Logged in as Maya Lopez"))
    }

    @Test
    fun notificationOpensItsScreen() {
        // Each redirect activity finishes itself once it has started its target.
        fun notify(type: String, id: String): Activity = open(NotificationRedirectActivity::class.java,
            Intent().putExtra("type", type).putExtra("id", id)).get().also { assertTrue(it.isFinishing) }
        // Without a session a notification leads to the launcher rather than to the circular.
        assertEquals(Splash_screen::class.java.name, started(notify("circular", "1"))!!.component!!.className)
        signedIn("st1", "student")
        val circular = next(notify("circular", "1"))
        waitFor { shown(circular).contains("Sports Day schedule") }
        // A news notification opens the news details with its id passed on as news_id.
        assertEquals("2", started(notify("newsfeeds", "2"))!!.getStringExtra("news_id"))
    }
}
