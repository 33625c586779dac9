/*
 * Drives the student, employee and guardian screens against the stub server and checks what they
 * show. home signs a user in according to the first letter of the name and opens the matching home
 * on a bottom-navigation tab. tap asserts which activity a click starts and opens it through
 * start, which records each controller in started so back can later pause and resume that screen.
 * rows and waitFor poll until lists fill, because replies arrive asynchronously. The live-class
 * tests also post straight to the server's meetingroom endpoint to read how many users it counts
 * online in a room.
 */
package cyvodor.webschool

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.*
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import cyvodor.webschool.New.Activity.*
import cyvodor.webschool.New.Fragment.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** News, circulars, email, timetables, classroom, live classes and exams, driven through their screens. */
class AlertsClassroomTest : StubServerCase() {

    /**
     * Holds the controllers of every activity opened through start; back searches them to find the
     * one that holds a given activity.
     */
    private val started = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    /**
     * open yields a controller; also records it, and get returns its activity.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T = open(type, intent).also { started += it }.get()

    /** The home of a signed-in student or employee (a guardian's child is st2), on the given tab. */
    private fun home(user: String, tab: Int = R.id.navigation_home): androidx.fragment.app.FragmentActivity {
        // The name's first letter picks the login: st1 is a student, emp1 an employee and gu1 a
        // guardian; any other letter fails on !!.
        val login = mapOf('s' to "student", 'e' to "employee", 'g' to "guardian")[user[0]]!!
        // The third argument is empty for employees, st2 for guardians and the user's own name for
        // students.
        signedIn(user, login, if (login == "employee") "" else if (login == "guardian") "st2" else user)
        // Guardians use the student home.
        val home = start(if (login == "employee") EmployeeActivity::class.java else StudentsActivity::class.java)
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = tab
        return home
    }

    /** The news, circulars and email pages of the Alerts tab of a signed-in student's or employee's home. */
    private fun alerts(user: String = "st1"): List<Fragment> {
        val home = home(user, R.id.navigation_alerts)
        // The Alerts fragment has tag 3 in the employee home and tag 4 in the student home.
        val pages = when (val a = home.supportFragmentManager.findFragmentByTag(if (user.startsWith("emp")) "3" else "4")) {
            is StudentAlert -> listOf(a.news, a.circular, a.email)
            else -> (a as EmployeeAlert).let { listOf(it.news, it.circular, it.email) }
        }
        // Only the email page, the last of the three, is waited for before the pages are returned.
        waitFor { pages[2].view != null }
        return pages
    }

    /** The list's rows once the server's answer shows. */
    private fun rows(page: Any, id: Int): RecyclerView {
        var list: RecyclerView? = null
        waitFor {
            // Searches a fragment's root view or an activity's decor view, so page may be either
            // kind.
            list = ((page as? Fragment)?.view ?: (page as? Activity)?.window?.decorView)?.findViewById(id)
            (list?.childCount ?: 0) > 0
        }
        return list!!
    }

    /** Taps the view and opens the activity it starts. */
    private fun <T : Activity> tap(v: View, from: Activity, type: Class<T>): T {
        v.performClick()
        // nextStartedActivity takes the next intent this screen started, so each tap checks a
        // fresh one.
        val next = shadowOf(from).nextStartedActivity
        assertEquals(type.name, next.component!!.className)
        return start(type, next)
    }

    /**
     * Stays empty until loadDataWithBaseURL has been called on the description WebView, so waits
     * can poll isNotEmpty.
     */
    private fun page(a: Activity): String = shadowOf(a.findViewById<WebView>(R.id.description)).lastLoadDataWithBaseURL?.data ?: ""

    /** The page a WebView shows: loadData without base64 reads its data as a URL, which ends at a '#'. */
    private fun shows(web: WebView) = shadowOf(web).run { lastLoadDataWithBaseURL?.data ?: lastLoadData?.data?.substringBefore('#') }

    @Test
    fun newsOpensItsDetails() {
        val alert = alerts()
        val list = rows(alert[0], R.id.newsRv)
        // Takes the first text of each of the first two rows, in the order the server sent them.
        assertEquals(listOf("Annual Sports Day", "Science Fair winners"), (0..1).map { texts(list.getChildAt(it))[0] })
        // Tapping the second row must open that item's details page.
        val details = tap(list.getChildAt(1), alert[0].activity!!, NewsFeedDetails::class.java)
        waitFor { page(details).isNotEmpty() }
        assertTrue(shown(details).contains("Science Fair winners"))
        assertTrue(page(details).contains("<i>solar oven</i>"))
    }

    @Test
    fun circularOpensItsDetailsAndAttachment() {
        val alert = alerts()
        val list = rows(alert[1], R.id.circularRv)
        assertEquals(2, list.adapter!!.itemCount) // the staff circular is not for students
        val card = list.getChildAt(0).findViewById<View>(R.id.cardView)
        // All three pages share one activity, so the started intent is found on it whichever page
        // holds the card.
        val details = tap(card, alert[0].activity!!, CircularDetails::class.java)
        waitFor { page(details).isNotEmpty() }
        // YearMonth.atDay(2).toString gives the 2nd of this month in ISO year-month-day form.
        assertTrue(shown(details).containsAll(listOf("Sports Day schedule", java.time.YearMonth.now().atDay(2).toString())))
        // Captures the href of the anchor whose text is the file name.
        val link = Regex("href=\"([^\"]+)\">sports-day.html<").find(page(details))!!.groupValues[1]
        val web = details.findViewById<WebView>(R.id.description)
        // Calls the client directly; true means the client took the link itself, and it must then
        // have started an ACTION_VIEW intent for the file on the server.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        val view = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(server.host() + "/files/sports-day.html", view.dataString)
    }

    @Test
    fun inboxOpensAMail() {
        val email = alerts()[2]
        val list = rows(email, R.id.emailRv)
        // The row's texts are the sender, the 4th of this month with a time, the subject, and then
        // the body.
        assertEquals(listOf("Anna Berg", java.time.YearMonth.now().atDay(4).toString() + " 09:15", "Maths homework",
            "Please finish page 42 by Friday."), texts(list.getChildAt(0)))
        val details = tap(list.getChildAt(0), email.activity!!, EmailDetails::class.java)
        waitFor { shows(details.findViewById(R.id.webDescrp)) != null }
        assertTrue(shows(details.findViewById(R.id.webDescrp))!!.contains("Please finish page 42")) // the mail sets its colour with a '#'
    }

    @Test
    fun alertsListEachItemOnceWhenTheirViewsAreMadeAgain() {
        val alert = alerts()
        val ids = listOf(R.id.newsRv, R.id.circularRv, R.id.emailRv)
        // Records the item count of each page before the views are made again; equal counts
        // afterwards show that no row was added twice.
        val counts = alert.indices.map { rows(alert[it], ids[it]).adapter!!.itemCount }
        alert.forEach { remake(it) } // as on coming back to them: each view is made and loaded again
        assertEquals(counts, alert.indices.map { rows(alert[it], ids[it]).adapter!!.itemCount })
    }

    @Test
    fun composeSendsOnlyWhenComplete() {
        val email = alerts()[2]
        // The floating button on the email page opens the compose screen.
        val compose = tap(email.view!!.findViewById(R.id.fab), email.activity!!, CreateEmail::class.java)
        val to = compose.findViewById<AutoCompleteTextView>(R.id.toACT)
        waitFor { to.adapter != null }
        // Once the recipients arrive, the suggestions list both teachers.
        assertEquals(listOf("Anna Berg", "Ravi Nair"), (0 until to.adapter.count).map { to.adapter.getItem(it) })
        compose.findViewById<EditText>(R.id.subject).setText("Trip")
        compose.findViewById<Button>(R.id.send).performClick()
        // A subject alone, with no recipient and no body, is refused with a toast.
        assertEquals(compose.getString(R.string.enter_all_details), ShadowToast.getTextOfLatestToast())
        // the user types to find the teacher and picks the one suggestion left
        to.requestFocus()
        to.setText("Rav")
        // Filtering runs asynchronously, so the test waits until only one suggestion is left.
        waitFor { to.adapter.count == 1 }
        to.showDropDown()
        // Reflection on the private mPopup field reaches the drop-down's ListView, so a row can be
        // clicked as a user would.
        val list = (AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(to) as ListPopupWindow).listView!!
        waitFor { list.childCount == 1 }
        list.performItemClick(list.getChildAt(0), 0, 0)
        compose.findViewById<Button>(R.id.send).performClick()
        assertFalse(compose.isFinishing) // no description yet
        compose.findViewById<EditText>(R.id.description).setText("Can Maya join the trip?")
        compose.findViewById<Button>(R.id.send).performClick()
        // With every field set, the screen must finish.
        waitFor { compose.isFinishing }
        // emp2's inbox must then hold exactly one mail.
        val inbox = rows(alerts("emp2")[2], R.id.emailRv)
        assertEquals(1, inbox.adapter!!.itemCount)
        // minus drops the first occurrence of the row's second text, its date and time, so only
        // the sender, subject and body are compared.
        assertEquals(listOf("Maya Lopez", "Trip", "Can Maya join the trip?"), texts(inbox.getChildAt(0)).minus(texts(inbox.getChildAt(0))[1]))
    }

    /** Texts of the list's rows. */
    private fun lines(list: RecyclerView) = (0 until list.childCount).map { texts(list.getChildAt(it)) }

    @Test
    fun classroomSummaryOpensTheDayTimetable() {
        // The Classroom tab is the fragment tagged 3 in the student home.
        val classroom = home("st1", R.id.navigation_class_room).supportFragmentManager.findFragmentByTag("3") as StudentClassroom
        // Page 1 of the classroom pager holds the week's timetable summary.
        val summary = rows(classroom.adapter!!.getItem(1), R.id.timetableRv)
        // A day row shows the day's name and its subjects joined with commas.
        assertEquals(listOf("Monday", "Mathematics, English, Science"), lines(summary)[0])
        assertEquals(5, summary.adapter!!.itemCount)
        // Tapping the third day's card opens the week timetable.
        val week = tap(summary.getChildAt(2).findViewById(R.id.cardView), classroom.activity!!, TimeTable::class.java)
        val pager = week.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager)
        waitFor { pager.adapter != null }
        // The pager opens on the tapped day's page, index 2.
        assertEquals(2, pager.currentItem)
        val days = pager.adapter as cyvodor.webschool.utils.ViewPagerAdapter
        val wednesday = rows(days.getItem(2), R.id.timeTableRv)
        // Student rows give the subject code, the teacher and the time span.
        assertEquals(listOf(listOf("SCI5", "Anna Berg", "09:00 AM - 09:45 AM"), listOf("MAT5", "Anna Berg", "10:00 AM - 10:45 AM"),
            listOf("ENG5", "Ravi Nair", "11:00 AM - 11:45 AM")), lines(wednesday))
        assertEquals(View.VISIBLE, days.getItem(5).view!!.findViewById<View>(R.id.noData).visibility) // no classes on Saturday
    }

    @Test
    fun employeeTimetableShowsTheClassTaught() {
        val home = home("emp1")
        val week = tap(home.findViewById(R.id.timetableCV), home, TimeTable::class.java)
        val pager = week.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager)
        waitFor { pager.adapter != null }
        // Opened from the home card rather than from a day row, the pager starts on page 0.
        assertEquals(0, pager.currentItem)
        val monday = rows((pager.adapter as cyvodor.webschool.utils.ViewPagerAdapter).getItem(0), R.id.timeTableRv)
        // Employee rows give the class taught in place of the teacher.
        assertEquals(listOf(listOf("MAT5", "Grade 5 - A", "09:00 AM - 09:45 AM"), listOf("MAT3", "Grade 3 - B", "10:00 AM - 10:45 AM"),
            listOf("SCI5", "Grade 5 - A", "11:00 AM - 11:45 AM")), lines(monday))
    }

    @Test
    fun classroomShowsTeacherAndSubjects() {
        val classroom = home("st1", R.id.navigation_class_room).supportFragmentManager.findFragmentByTag("3") as StudentClassroom
        // A filled teacher name shows that the classroom reply has arrived.
        waitFor { classroom.name!!.text.isNotEmpty() }
        assertEquals(listOf("Anna Berg", "anna.berg@demo.school", "+91 90000 00501"), listOf(classroom.name, classroom.emailId, classroom.phone).map { it!!.text.toString() })
        // Page 0 lists the subjects; take(3) keeps each row's code, teacher and subject name.
        val subjects = rows(classroom.adapter!!.getItem(0), R.id.subjectsRv)
        assertEquals(listOf(listOf("MAT5", "Anna Berg", "Mathematics"), listOf("ENG5", "Ravi Nair", "English"), listOf("SCI5", "Anna Berg", "Science")),
            lines(subjects).map { it.take(3) })
    }

    @Test
    fun tabsMadeAgainShowTheirPagesAndEachSubjectOnce() {
        val classroom = home("st1", R.id.navigation_class_room).supportFragmentManager.findFragmentByTag("3") as StudentClassroom
        // Keeps the same subjects fragment object so it can be read again after the classroom is
        // remade.
        val subjects = classroom.adapter!!.getItem(0)
        rows(subjects, R.id.subjectsRv)
        remake(classroom)
        waitFor { texts(classroom.view!!).contains("MAT5") }
        // The page still holds three items after the remake.
        assertEquals(3, rows(subjects, R.id.subjectsRv).adapter!!.itemCount)
        // The same check runs for the Alerts fragment of a student home (tag 4) and of an employee
        // home (tag 3).
        for ((user, tag) in listOf("st1" to "4", "emp1" to "3")) {
            val alert = alerts(user)[0].requireActivity().supportFragmentManager.findFragmentByTag(tag)!!
            remake(alert)
            waitFor { texts(alert.view!!).contains("Annual Sports Day") }
        }
    }

    @Test
    fun guardianSeesTheChosenChildsClassroom() {
        // home signs gu1 in with child st2, so the classroom shows st2's teacher and subjects.
        val classroom = home("gu1", R.id.navigation_class_room).supportFragmentManager.findFragmentByTag("3") as StudentClassroom
        waitFor { classroom.name!!.text.isNotEmpty() }
        assertEquals("Ravi Nair", classroom.name!!.text.toString())
        assertEquals(listOf("MAT3", "ENG3"), lines(rows(classroom.adapter!!.getItem(0), R.id.subjectsRv)).map { it[0] })
    }

    /** Users in a live class room, as the server has logged them. */
    private fun online(user: String, room: String): Int {
        // Posts to the stub server directly, outside the app, to read its room records.
        val c = java.net.URL(server.baseUrl() + "meetingroom").openConnection() as java.net.HttpURLConnection
        c.doOutput = true
        c.outputStream.use { it.write("username=$user".toByteArray()) }
        val rlt = org.json.JSONObject(c.inputStream.reader().readText()).getJSONArray("rlt")
        // Returns the online count of the first room with that id; if no room matches, the call
        // throws.
        return (0 until rlt.length()).map { rlt.getJSONObject(it) }.first { it.getString("roomid") == room }.getInt("online")
    }

    /** Joins the room of the list's row: the conference opens and the server logs the user in the class. */
    private fun join(list: RecyclerView, row: Int, from: Activity, user: String, subject: String, room: String) {
        assertEquals(listOf(subject, "Join"), lines(list)[row])
        val meeting = tap(list.getChildAt(row).findViewById(R.id.join), from, org.jitsi.meet.sdk.JitsiMeetActivity::class.java)
        // The room extra is the conference address ending in the room id.
        assertEquals("https://meet.jit.si/$room", meeting.intent.getStringExtra("room"))
        // Once the meeting opens, the server must record the user in the room.
        waitFor { online(user, room) == 1 }
    }

    /**
     * Each call opens a fresh student home and returns page 2 of its classroom, the lessons page.
     */
    private fun lessons() = (home("st1", R.id.navigation_class_room).supportFragmentManager.findFragmentByTag("3") as StudentClassroom).adapter!!.getItem(2) as ClassroomLessons

    @Test
    fun liveClassesStopWaitingWhenRefusedOrWithoutRooms() {
        answering(401, "{}") // the school turns the room request away
        // The wait dialog of the live-class screen must close after the refusal.
        start(GoLiveActivity::class.java)
        val wait = ShadowDialog.getLatestDialog()
        waitFor { !wait.isShowing }
        val lessons = lessons()
        // isShowing == false stays false while dialog is null, so this waits for a dialog that
        // exists and has closed.
        waitFor { lessons.dialog?.isShowing == false }
        answering(200, """{"sts":"1","rlt":[]}""") // the class has no rooms
        val none = lessons()
        waitFor { none.dialog?.isShowing == false }
        // An empty room list ends in the subject-details-unavailable toast.
        assertEquals(none.getString(R.string.subject_details_unavailable_), ShadowToast.getTextOfLatestToast())
    }

    /** The user comes back from the meeting screen. */
    private fun back(a: Activity) = started.first { it.get() === a }.pause().resume()

    @Test
    fun studentJoinsAndLeavesALiveClass() {
        val home = home("st1", R.id.navigation_class_room)
        val classroom = home.supportFragmentManager.findFragmentByTag("3") as StudentClassroom
        val rooms = rows(classroom.adapter!!.getItem(2), R.id.roomsRV)
        // The student's class has two rooms.
        assertEquals(2, rooms.adapter!!.itemCount)
        join(rooms, 1, home, "st1", "Grade 5 A - English", "GreenfieldGrade5AEnglish")
        back(home)
        // Back from the meeting, the server's count for the room returns to 0.
        waitFor { online("st1", "GreenfieldGrade5AEnglish") == 0 }
    }

    @Test
    fun employeeGoesLive() {
        val home = home("emp1")
        // On the employee home, the live-class card opens the room list.
        val live = tap(home.findViewById(R.id.liveClassCV), home, GoLiveActivity::class.java)
        val rooms = rows(live, R.id.roomsRV)
        assertEquals(3, rooms.adapter!!.itemCount)
        join(rooms, 2, live, "emp1", "Grade 3 B - Mathematics", "GreenfieldGrade3BMaths")
        back(live)
        waitFor { online("emp1", "GreenfieldGrade3BMaths") == 0 }
    }

    @Test
    fun examsAndResults() {
        val home = home("st1")
        val exams = tap(home.findViewById(R.id.examsCV), home, ExamsActivity::class.java)
        val pages = exams.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).adapter as cyvodor.webschool.utils.ViewPagerAdapter
        // The exam date is the 15th of this month, formatted as day, short English month name and
        // year.
        val date = java.time.YearMonth.now().atDay(15).format(java.time.format.DateTimeFormatter.ofPattern("dd MMM yyyy", java.util.Locale.US))
        assertEquals(listOf("Mathematics", "Mid-term, $date", "09:30 AM - 11:00 AM"), lines(rows(pages.getItem(0), R.id.timeTableRv))[0])
        val results = rows(pages.getItem(1), R.id.resultsRV)
        // Results list each exam's name with a View button.
        assertEquals(listOf(listOf("Term 1", "View"), listOf("Unit test 2", "View")), lines(results))
        // The View button reuses the join id; the second result opens its report in a web page
        // screen.
        val report = tap(results.getChildAt(1).findViewById(R.id.join), exams, SimpleWebViewActivity::class.java)
        // The url extra points at the report file on the stub server.
        assertEquals(server.host() + "/files/result/1", report.intent.getStringExtra("url"))
        // made again, as the pager does for a far tab: each result once
        remake(pages.getItem(1))
        // After the remake, the results page still holds two items.
        assertEquals(2, rows(pages.getItem(1), R.id.resultsRV).adapter!!.itemCount)
    }

    @Test
    fun resultsStopWaitingOnARefusedOrGarbledAnswer() {
        // The first round answers with HTTP 401, the second with a 200 whose body is not JSON.
        for (status in listOf(401, 200)) {
            // The user signs in again on each round.
            signedIn("st1", "student", "st1")
            answering(status, "oops")
            start(ExamsActivity::class.java)
            // No dialog may still be showing, so the progress dialog must close both on the error
            // and on the unparsable reply.
            waitFor { ShadowDialog.getShownDialogs().none { it.isShowing } }
        }
    }
}
