/*
 * Checks attendance and leave, the calendar tab, events and employees' class attendance against
 * the stub server. home signs a user in and stores an academic range from last year to next year
 * before opening the role's home, and tap asserts and opens the started activity. rows, names and
 * marked read what the lists and the calendar grid show. leave posts straight to the server's
 * absentreportmonthly endpoint to see what was stored. applyLeave drives the leave dialog through
 * pick and returns the toast the form ends with.
 */
package cyvodor.webschool

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import cyvodor.webschool.New.Activity.*
import cyvodor.webschool.New.Fragment.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar

/** Attendance and leave, the calendar tab, events and their details, and employees' class attendance. */
@Config(qualifiers = "h1000dp") // a tall screen, so that the lists below the calendar show all their rows
class CalendarAttendanceTest : StubServerCase() {
    /**
     * The current year, fixed for each test; the academic range and the month titles checked are
     * relative to it.
     */
    val y = Calendar.getInstance().get(Calendar.YEAR)

    /** A day [months] from now, on day [d]. */
    fun day(months: Int, d: Int): Calendar = Calendar.getInstance().apply { add(Calendar.MONTH, months); set(Calendar.DAY_OF_MONTH, d) }

    /** Signs in and opens that role's home, the academic years being last year to next year. */
    fun home(user: String, login: String, student: String = ""): Activity {
        signedIn(user, login, student)
        // commit writes the values synchronously, so they are stored before the home is created.
        Wschool.editor.putString("start_yr", "${y - 1}").putString("end_yr", "${y + 1}").commit()
        // Students and guardians share StudentsActivity.
        return open(if (login == "employee") EmployeeActivity::class.java else StudentsActivity::class.java).get()
    }

    /** Taps the view and opens the activity it starts. */
    fun <T : Activity> tap(v: View, type: Class<T>): T {
        v.performClick()
        // The clicked view's context is the activity that started the next one.
        val next = shadowOf(v.context as Activity).nextStartedActivity
        assertEquals(type.name, next.component!!.className)
        return open(type, next).get()
    }

    /** Each row's day (or day range) and reason, once the list shows. */
    fun rows(list: RecyclerView): List<String> {
        waitFor { list.visibility == View.VISIBLE && list.childCount > 0 }
        // Joins a row's first and third texts, for example day 03 and reason Fever into "03
        // Fever"; the second text is skipped.
        return (0 until list.childCount).map { texts(list.getChildAt(it)).let { t -> t[0] + " " + t[2] } }
    }

    /**
     * Takes the first text of each row on screen, such as a roll number with a name.
     */
    fun names(list: ListView) = (0 until list.childCount).map { texts(list.getChildAt(it))[0] }

    /**
     * Fails with a ClassCastException if the background is not a ColorDrawable.
     */
    fun color(v: View, res: Int) = assertEquals(ContextCompat.getColor(v.context, res), (v.background as ColorDrawable).color)

    /** The calendar's coloured days. */
    fun marked(cv: View): List<String> = cv.findViewById<android.view.ViewGroup>(R.id.calendar_grid).let { g ->
        (1 until g.childCount).flatMap { r -> (g.getChildAt(r) as android.view.ViewGroup).let { row -> (0 until 7).map { row.getChildAt(it) as TextView } } }
            .filter { (it.background as? ColorDrawable)?.color ?: 0 != 0 }.map { it.text.toString() }
    }

    /** The absences and leave the server holds for the user in the month of [d], as "date reason". */
    fun leave(user: String, d: Calendar): List<String> {
        val c = URL(server.baseUrl() + "absentreportmonthly").openConnection() as HttpURLConnection
        c.doOutput = true
        // Calendar counts months from 0, so one is added: March is 2 in Calendar and is sent as 3.
        c.outputStream.write("username=$user&month=${d.get(Calendar.MONTH) + 1}&year=${d.get(Calendar.YEAR)}".toByteArray())
        val rlt = JSONObject(c.inputStream.reader().readText()).getJSONArray("rlt")
        // Each record becomes its date and reason, for example a dmy date followed by Trip.
        return (0 until rlt.length()).map { rlt.getJSONObject(it).let { o -> o.getString("date") + " " + o.getString("reason") } }
    }

    /**
     * Formats day-month-year with a two-digit day and month, the form the stored dates are
     * compared in.
     */
    fun dmy(d: Calendar) = SimpleDateFormat("dd-MM-yyyy").format(d.time)

    /** Opens the date picker of [v] and sets [d]. */
    fun pick(v: View, d: Calendar) {
        v.performClick()
        // The click must have shown a DatePickerDialog.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The month stays 0-based here, since both Calendar and DatePicker count it that way.
        picker.updateDate(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH))
        // The positive button confirms the picked date.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { true }
    }

    /** Fills the leave form (several days when given two) and submits it; the toast it then shows. */
    fun applyLeave(a: AttendanceActivity, reason: String, from: Calendar, to: Calendar? = null, category: Int = 0): String {
        // The floating button opens the leave form as a dialog.
        a.findViewById<View>(R.id.fab).performClick()
        val form = ShadowDialog.getLatestDialog()
        waitFor { true }
        // The category is chosen by spinner index; 0 leaves the first one selected.
        if (category > 0) form.findViewById<Spinner>(R.id.leave_typ).setSelection(category, false)
        // mul_dy switches the form to several days, which brings in the end date.
        if (to != null) form.findViewById<View>(R.id.mul_dy).performClick()
        pick(form.findViewById(R.id.date_frm), from)
        if (to != null) pick(form.findViewById(R.id.date_to), to)
        form.findViewById<EditText>(R.id.reason).setText(reason)
        // Counting toasts before submitting lets the wait catch a new one even when its text
        // equals the last, as with two leave_applied toasts in a row.
        val n = ShadowToast.shownToastCount()
        form.findViewById<View>(R.id.submit).performClick()
        waitFor { ShadowToast.shownToastCount() > n }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun studentSeesTheMonthsAbsencesMarkedAndListed() {
        val att = tap(home("st1", "student", "st1").findViewById(R.id.attendanceCV), AttendanceActivity::class.java)
        // Lists st1's absences for this month, each as day and reason.
        assertEquals(listOf("03 Fever", "09 Family function"), rows(att.findViewById(R.id.recyclerView)))
        // Days 3 and 9 are coloured in the calendar, matching the list.
        assertEquals(listOf("3", "9"), marked(att.findViewById(R.id.calendar)))
        // another month's answer is shown without holding up the screen
        att.findViewById<View>(R.id.calendar_prev).performClick()
        // Tracks the longest single idle of the main looper during the wait, in milliseconds.
        var longest = 0L
        val list = att.findViewById<RecyclerView>(R.id.recyclerView)
        val end = System.currentTimeMillis() + 10000
        // Polls for up to ten seconds until last month's single absence is listed.
        while (list.adapter?.itemCount != 1 && System.currentTimeMillis() < end) {
            val t = System.currentTimeMillis()
            // Each idle runs the tasks queued on the main thread, so a long idle means work
            // blocked it.
            shadowOf(Looper.getMainLooper()).idle()
            longest = maxOf(longest, System.currentTimeMillis() - t)
            Thread.sleep(20)
        }
        // Any single idle of 1000 ms or more fails the test, with the time as the message.
        assertTrue("$longest ms", longest < 1000)
        assertEquals(listOf("17 Absent"), rows(list))
    }

    @Test
    fun studentAppliesLeaveForOneDayOnlyOnce() {
        val att = tap(home("st1", "student", "st1").findViewById(R.id.attendanceCV), AttendanceActivity::class.java)
        // The 20th, two months ahead.
        val d = day(2, 20)
        assertEquals(att.getString(R.string.leave_applied), applyLeave(att, "Trip", d))
        // Exactly one record is stored for that day.
        assertEquals(listOf("${dmy(d)} Trip"), leave("st1", d))
        // The same day again is refused as already applied.
        assertEquals(att.getString(R.string.leave_already_applied), applyLeave(att, "Trip", d))
    }

    @Test
    fun leaveForSeveralDaysMustEndAfterItStarts() {
        val att = tap(home("st1", "student", "st1").findViewById(R.id.attendanceCV), AttendanceActivity::class.java)
        val d = day(2, 20)
        val e = day(2, 22)
        // An end date before the start date is refused.
        assertEquals(att.getString(R.string.end_date_validation), applyLeave(att, "Trip", e, d))
        // In several-day mode, a start equal to the end is refused.
        assertEquals(att.getString(R.string.dates_are_equal_), applyLeave(att, "Trip", d, d))
        // An empty reason is refused.
        assertEquals(att.getString(R.string.enter_all_fields), applyLeave(att, "", d, e))
        // None of the refused forms reached the server.
        assertEquals(listOf<String>(), leave("st1", d))
        assertEquals(att.getString(R.string.leave_applied), applyLeave(att, "Trip", d, e))
        // A range of three days is stored as three records, the 20th through the 22nd.
        assertEquals(listOf(20, 21, 22).map { dmy(day(2, it)) + " Trip" }, leave("st1", d))
        // the next form starts on one day again: the 28th alone, not 28 to the last form's end
        assertEquals(att.getString(R.string.leave_applied), applyLeave(att, "Fair", day(2, 28)))
        assertEquals(listOf(20, 21, 22).map { dmy(day(2, it)) + " Trip" } + "${dmy(day(2, 28))} Fair", leave("st1", d))
    }

    @Test
    fun guardianSeesAndAppliesLeaveForTheChosenChild() {
        // Signed in as gu1 with child st2, the list shows st2's absence.
        val att = tap(home("gu1", "guardian", "st2").findViewById(R.id.attendanceCV), AttendanceActivity::class.java)
        assertEquals(listOf("06 Cold"), rows(att.findViewById(R.id.recyclerView)))
        val d = day(2, 20)
        assertEquals(att.getString(R.string.leave_applied), applyLeave(att, "Trip", d))
        // The leave is stored under st2, not under the guardian.
        assertEquals(listOf("${dmy(d)} Trip"), leave("st2", d))
    }

    @Test
    fun employeeAppliesLeaveOfACategory() {
        // For employees the leave card opens the same AttendanceActivity, which then shows the
        // leave label.
        val att = tap(home("emp1", "employee").findViewById(R.id.leaveCV), AttendanceActivity::class.java)
        assertTrue(shown(att).contains(att.getString(R.string.leave)))
        val d = day(2, 20)
        // The category at spinner index 2 is stored as a prefix of the reason.
        assertEquals(att.getString(R.string.leave_applied), applyLeave(att, "Check-up", d, category = 2))
        assertEquals(listOf("${dmy(d)} Sick Leave: Check-up"), leave("emp1", d))
    }

    @Test
    fun calendarTabListsAbsencesAndEventsOfTheShownMonth() {
        val home = home("st1", "student", "st1")
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_calendar
        // The Calendar tab is the fragment tagged 2.
        val cal = (home as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentByTag("2") as StudentCalendar
        waitFor { cal.eventsFragment.view != null }
        val absences = cal.leaveFragment.view!!.findViewById<RecyclerView>(R.id.calattend_rv)
        // Both pages use the same list id, each inside its own view.
        val events = cal.eventsFragment.view!!.findViewById<RecyclerView>(R.id.calattend_rv)
        assertEquals(listOf("03 Fever", "09 Family function"), rows(absences))
        // A three-day event shows as one row with its day range.
        assertEquals(listOf("12 - 14 Sports Days", "25 Founders' Day", "18 Grade 5 field trip"), rows(events))
        val cv = home.findViewById<View>(R.id.calendar_view)
        // While the absences page is shown, only absence days are marked.
        assertEquals(listOf("3", "9"), marked(cv))
        home.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        // On the events page the marks follow the events, with every day of the 12 to 14 range
        // included.
        assertEquals(listOf("12", "13", "14", "18", "25"), marked(cv))
        home.findViewById<View>(R.id.calendar_prev).performClick()
        waitFor { rows(absences) == listOf("17 Absent") }
        // Both lists follow the calendar to the previous month.
        waitFor { rows(events) == listOf("20 - 21 Science Fair") }
    }

    @Test
    fun calendarTabKeepsTheShownTabsMarksAndItsPagesWhenMadeAgain() {
        val home = home("st1", "student", "st1") as androidx.fragment.app.FragmentActivity
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_calendar
        val cal = home.supportFragmentManager.findFragmentByTag("2") as StudentCalendar
        // Both pages must hold data before the test goes on.
        waitFor { cal.eventsFragment.data != null && cal.leaveFragment.data != null }
        // on the events tab, the last month's absences arriving leave the events' marks
        home.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        val absences = cal.leaveFragment.data
        home.findViewById<View>(R.id.calendar_prev).performClick()
        // Runs main-looper tasks one at a time, sleeping while idle, until the absences list
        // object is replaced; === compares identity.
        while (cal.leaveFragment.data === absences) shadowOf(Looper.getMainLooper()).run { if (isIdle) Thread.sleep(20) else runOneTask() }
        // The events tab is shown, so the arriving absences (day 17) must not take over the marks.
        assertNotEquals(listOf("17"), marked(home.findViewById(R.id.calendar_view)))
        // made again, as on coming back to the tab: both pages show this month again
        remake(cal)
        // Texts from both pages, an absence reason and an event name, show after the remake.
        waitFor { texts(cal.view!!).containsAll(listOf("Fever", "Sports Days")) }
        // answers that come once the tab is left are taken without its view
        cal.view!!.findViewById<View>(R.id.calendar_prev).performClick()
        // The fragment is detached right after it asks for the previous month, so the reply
        // arrives with no view.
        cal.requireFragmentManager().beginTransaction().detach(cal).commitNow()
        // The absences data still becomes that month's single record.
        waitFor { cal.leaveFragment.data!!.map { it.reason } == listOf("Absent") }
    }

    @Test
    fun employeesCalendarTabShowsLeaveAheadAsNotYetTaken() {
        val home = home("emp1", "employee")
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_calendar
        val cal = (home as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentByTag("2") as StudentCalendar
        waitFor { cal.eventsFragment.view != null }
        assertTrue(shown(home).contains(home.getString(R.string.leave)))
        // Next month holds the employee's planned leave.
        home.findViewById<View>(R.id.calendar_next).performClick()
        val leave = cal.leaveFragment.view!!.findViewById<RecyclerView>(R.id.calattend_rv)
        waitFor { rows(leave) == listOf("05 Sick Leave: check-up") }
        // Leave that has not been taken yet is boxed in colorPrimary.
        color(leave.getChildAt(0).findViewById(R.id.date_box), R.color.colorPrimary)
    }

    @Test
    fun eventsMergeAMultiDayEventAndOpenTheirDetails() {
        val ev = tap(home("st1", "student", "st1").findViewById(R.id.eventsCV), EventsActivity::class.java)
        val list = ev.findViewById<RecyclerView>(R.id.recyclerView)
        // This month has three rows, with the three-day event merged into one.
        assertEquals(listOf("12 - 14 Sports Days", "25 Founders' Day", "18 Grade 5 field trip"), rows(list))
        // The second row, a holiday, is boxed in the holiday colour.
        color(list.getChildAt(1).findViewById(R.id.date_box), R.color.holiday)
        // The month title is the full month name and year in the default locale.
        val month = SimpleDateFormat("MMMM yyyy").format(day(0, 1).time)
        val details = tap(list.getChildAt(0), EventDetails::class.java)
        // The details show the event name and the day range with this month.
        assertTrue(shown(details).containsAll(listOf("Sports Days", "12 - 14, $month")))
        val page = shadowOf(details.findViewById<android.webkit.WebView>(R.id.webDescrp)).lastLoadDataWithBaseURL
        // The description arrives unchanged, '%' and '#' included, wrapped in a div.
        assertEquals("<div id='desc'>Three days of sports and games: 100% fun, house #1 wins.</div>", page.data)
        // A one-day event shows a single day before the month.
        assertTrue(shown(tap(list.getChildAt(1), EventDetails::class.java)).contains("25 $month"))
    }

    @Test
    fun eventsListTheGoodRowsWhenTheFirstIsIncomplete() {
        val home = home("st1", "student", "st1")
        // The 25th of this month in yyyy-MM-dd form, for the stub reply.
        val d = SimpleDateFormat("yyyy-MM-dd").format(day(0, 25).time)
        // The first row carries only an id, while the second carries every field.
        answering(200, """{"sts":"1","rlt":[{"event_id":"9"},{"event_id":"2","event_date":"$d","is_holiday":"","event_name":"Founders' Day","event_description":"Closed."}]}""")
        // Only the complete row is listed.
        assertEquals(listOf("25 Founders' Day"), rows(tap(home.findViewById(R.id.eventsCV), EventsActivity::class.java).findViewById(R.id.recyclerView)))
    }

    @Test
    fun calendarMovesMonthsOnlyWithinTheAcademicYears() {
        val ev = tap(home("st1", "student", "st1").findViewById(R.id.eventsCV), EventsActivity::class.java)
        val title = ev.findViewById<TextView>(R.id.calendar_title)
        // From any month of this year, 25 steps exceed the most ever needed, 23, to reach December
        // of next year, where the title must stop.
        repeat(25) { ev.findViewById<View>(R.id.calendar_next).performClick() }
        assertEquals("December ${y + 1}", title.text.toString())
        // From there, 37 steps back exceed the 35 that reach January of last year, the lower
        // bound.
        repeat(37) { ev.findViewById<View>(R.id.calendar_prev).performClick() }
        assertEquals("January ${y - 1}", title.text.toString())
    }

    @Test
    fun employeeMarksAbsentStudentsAndSeesTheAbsentees() {
        val att = tap(home("emp1", "employee").findViewById(R.id.attendanceCV), EmployeeAttendance::class.java)
        val pages = att.supportFragmentManager.fragments
        // The pager fragment that is not the absentee list is the student list.
        val students = pages.first { it !is Std_attnd_details } as Students_list
        val list = students.view!!.findViewById<ListView>(R.id.listView)
        val spinner = students.view!!.findViewById<Spinner>(R.id.classSpinner)
        // Rows show a roll number and a name for the first class.
        waitFor { names(list) == listOf("12. Maya Lopez", "15. Sara Khan") }
        // The second class has one student.
        spinner.setSelection(1, false)
        waitFor { names(list) == listOf("7. Leo Lopez") }
        spinner.setSelection(0, false)
        waitFor { names(list).size == 2 }
        // Clicking the first row marks that student absent before saving.
        list.performItemClick(list.getChildAt(0), 0, 0)
        students.view!!.findViewById<View>(R.id.save).performClick()
        // Saving ends in the success toast.
        waitFor { ShadowToast.getTextOfLatestToast() == att.getString(R.string.success) }
        val absent = pages.first { it is Std_attnd_details } as Std_attnd_details
        // Page 1 lists the day's absentees, here the student just marked.
        att.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        val shownAbsent = absent.view!!.findViewById<ListView>(R.id.listView)
        waitFor { names(shownAbsent) == listOf("12. Maya Lopez") }
        // Picks the 18th of last month, a day with no absentees on the server.
        pick(absent.view!!.findViewById(R.id.dateTV), day(-1, 18))
        waitFor { absent.view!!.findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        // The empty view carries the no-absent-report text.
        assertTrue(texts(absent.view!!).contains(att.getString(R.string.no_absent_report)))
    }
}
