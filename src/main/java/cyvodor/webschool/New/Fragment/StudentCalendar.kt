/*
 * Shows a month calendar above two tabs: one lists attendance or leave, the other lists events,
 * for the logged-in user. When the calendar reports a year and month through setAdaptor, two
 * requests run. Each parsed response fills a row list for its tab's fragment and a Date_pojo
 * marker list. The calendar is redrawn with the markers of whichever tab is selected, and again on
 * every page change. The login type stored in shared preferences decides the first tab's title,
 * whether the photo is shown, whether a student id is sent and how leave rows are typed. For
 * non-employees, tapping the photo opens a sheet for switching student, changing language or
 * logging out.
 */
package cyvodor.webschool.New.Fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Picasso

import cyvodor.webschool.Adapter.SpinnerAdapter
import cyvodor.webschool.CalendarView
import cyvodor.webschool.Login
import cyvodor.webschool.New.Activity.StudentsActivity
import cyvodor.webschool.Pojo.Attendance_pojo
import cyvodor.webschool.Pojo.Date_pojo
import cyvodor.webschool.R
import cyvodor.webschool.Student_selection
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.CircleTransform
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.PreferenceUtils
import cyvodor.webschool.utils.ViewPagerAdapter
import cyvodor.webschool.utils.Volley_load

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

import org.json.JSONArray

/**
 * Registered as the calendar's listener in onCreateView, so every month the calendar shows reaches
 * setAdaptor.
 */
class StudentCalendar : Fragment(), CalendarView.CalendarListener {
    var cv: CalendarView? = null
    var viewPager: ViewPager? = null
    var tabs: TabLayout? = null
    /**
     * Parses event_date from the events response. dmyFormatter below both reformats those dates
     * and parses the leave response's dates, which arrive as dd-MM-yyyy.
     */
    var formatter = SimpleDateFormat("yyyy-MM-dd")
    var dmyFormatter = SimpleDateFormat("dd-MM-yyyy")
    /**
     * Gives the short weekday name, which event rows store through setMonth.
     */
    var formaterWeek = SimpleDateFormat("EEE")
    /**
     * Created once per fragment and added as page 0 (leaveFragment) and page 1 (eventsFragment);
     * the tab-position checks elsewhere rely on this order.
     */
    var eventsFragment = CalendarEvents()
    var leaveFragment = CalendarAttendance()
    var adapter: ViewPagerAdapter? = null
    var attendance: ArrayList<Date>? = null
    var events: ArrayList<Date>? = null
    /**
     * Calendar markers: attendanceData comes from the leave request and events_data from the
     * events request. Each is replaced with a new empty list when its request starts, so the
     * previous month's markers are dropped.
     */
    var attendanceData: ArrayList<Date_pojo>? = null
    var events_data: ArrayList<Date_pojo>? = null
    /**
     * Set in onCreateView from the login type and read when leave rows are typed.
     */
    var employ: Boolean = false

    var pic: ImageView? = null
    var collapsingToolbarLayout: CollapsingToolbarLayout? = null


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_student_calendar, container, false)

        cv = v.findViewById(R.id.calendar_view)
        cv?.settoolbar(Wschool.year)
        // Registering here is what makes month changes call setAdaptor below.
        cv?.setCalendarListener(this)

        tabs = v.findViewById(R.id.tabs)
        viewPager = v.findViewById(R.id.viewpager)




        pic = v.findViewById<ImageView>(R.id.studentPic)
        collapsingToolbarLayout = v.findViewById(R.id.toolbar_layout)




        adapter = ViewPagerAdapter(childFragmentManager)


        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                System.out.print(position)
            }

            // Redraws the calendar with the marker list matching the page just shown: 0 uses
            // attendanceData, 1 uses events_data.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    view!!.findViewById<CalendarView>(R.id.calendar_view).updateCalendar(attendanceData)
                } else if (position == 1) {
                    view!!.findViewById<CalendarView>(R.id.calendar_view).updateCalendar(events_data)

                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })






        // Employee logins get a leave tab, a hidden photo and employee_leave rows; every other
        // login type takes the else branch.
        val firstTabTitle: String?

        if (Wschool.sharedPreferences.getString("login", "0") == "employee") {
            firstTabTitle = resources.getString(R.string.leave)
            employ = true
            pic?.visibility = View.INVISIBLE
        } else {
            val studentPic = Wschool.sharedPreferences.getString("student_image", "")
            // Only a non-empty stored image is loaded; a failed load shows R.drawable.dummy, and
            // CircleTransform crops the result to a circle.
            if (!studentPic.isNullOrEmpty()) {
                Picasso.with(context).load(studentPic).transform(CircleTransform())
                        .error(R.drawable.dummy).into(pic)
            }
            // Only non-employee logins get this handler, which opens the logout, language and
            // student-switch sheet.
            pic?.setOnClickListener {
                showBottomSheetDialogFragment()
            }
            firstTabTitle = resources.getString(R.string.attendance)
            employ = false
        }



        // firstTabTitle is assigned in both branches above, so the non-null assertion holds.
        adapter?.addFragment(leaveFragment, firstTabTitle!!)
        adapter?.addFragment(eventsFragment, resources.getString(R.string.events))
        viewPager?.adapter = adapter
        // There are just two pages, so a limit of 3 keeps both child fragments attached while the
        // other one is shown.
        viewPager?.offscreenPageLimit = 3

        // Tab titles come from the adapter, so a tab's position equals its page index.
        tabs?.setupWithViewPager(viewPager)

        return v
    }


    /**
     * Called through CalendarListener with the shown month. Both requests are sent without waiting
     * for each other, so either may answer first, and each updates only its own tab and marker
     * list.
     */
    override fun setAdaptor(year: Int, month: Int) {
        display_events(year, month)

        display_leave_details(year, month)

    }


    private fun display_events(yr: Int, mnth: Int) {
        // The fragment stays in its loading state until updateEvents hands it a list, which
        // happens on both empty and non-empty responses.
        eventsFragment.startLoading()
        val holidaysEvents = ArrayList<Attendance_pojo>()
        events = ArrayList()
        events_data = ArrayList()
        val entries = HashMap<String, String>()
        // A missing preference sends "0". studentid is added only for guardian logins, so other
        // logins are keyed by username alone.
        entries["username"] = Wschool.sharedPreferences.getString("userid", "0")

        if (Wschool.sharedPreferences.getString("login", "0") == "guardian")
            entries["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")

        entries["month"] = mnth.toString()
        entries["year"] = yr.toString()
        // viewevent is the request name; the callback receives the response as a JSONArray.
        Volley_load(activity, "viewevent", false, entries, object : Volley_load.Contents {
            override fun returndata(array: JSONArray) {
                if (array.length() > 0) {
                    val json_size = array.length()
                    // number of entries collected so far in holidaysEvents
                    var j = 0
                    for (i in 0 until json_size) {
                        try {
                            val json_obj = array.getJSONObject(i)
                            val date = json_obj.getString("event_date")
                            val event_id = json_obj.getString("event_id")
                            val is_holiday = json_obj.getString("is_holiday")
                            val event_name = json_obj.getString("event_name")
                            val event_description = json_obj.getString("event_description")
                            // Only the exact string is_holiday in the is_holiday field marks a
                            // holiday; any other value counts as an ordinary event.
                            val isHoliday = is_holiday == "is_holiday"
                            val eventDate = formatter.parse(date)

                            val week_day = formaterWeek.format(eventDate)
                            val pojo = Attendance_pojo()
                            val dates = Date_pojo()
                            // The yyyy-MM-dd date is parsed and written back as dd-MM-yyyy, so
                            // split("-")[0] is the two-digit day.
                            val dateformat = dmyFormatter.format(eventDate)
                            // The row keeps only the day number as its date and the weekday
                            // abbreviation in its month slot, while eve_date holds the full
                            // dd-MM-yyyy string.
                            pojo.setDate(dateformat.split("-")[0])
                            pojo.setAbsent(isHoliday)
                            pojo.setMonth(week_day)
                            pojo.setReason(event_name)
                            pojo.setDescrp(event_description)
                            pojo.setEve_date(dateformat)
                            pojo.setEvent_id(event_id)
                            pojo.setType("event")
                            dates.setDate(dateformat)
                            dates.setAbsent(isHoliday)
                            // Every parsed row becomes a marker, even one that is folded into an
                            // earlier entry below, so each day of a multi-day event is marked.
                            events_data?.add(dates)

                            // consecutive days of the same event are merged into one entry with an end date
                            if (j == 0) {
                                holidaysEvents.add(pojo)
                                j++
                            } else {
                                // Only the last added entry is compared. Rows with ids A, A, B, A
                                // give three entries: the first A with its end date set to the
                                // second row's day, then B, then a new A. A third matching A in a
                                // row would overwrite that end date again.
                                if (holidaysEvents[j - 1].getEvent_id() ==
                                        pojo.getEvent_id()) {
                                    holidaysEvents[j - 1].setEnd_date(pojo.getDate())
                                } else {
                                    holidaysEvents.add(pojo)
                                    j++
                                }
                            }
                        } catch (e: Exception) {

                            // A row with a missing field or an unparsable date is skipped, and the
                            // next row is compared with the last entry that was added.
                            e.printStackTrace()
                        }
                    }
                    // Empty and non-empty responses both reach updateEvents, which ends the tab's
                    // loading state.
                    updateEvents(holidaysEvents)

                } else
                    updateEvents(holidaysEvents)
            }
        })
    }

    fun updateEvents(filteredData: ArrayList<Attendance_pojo>) {
        // Redraws the calendar only while the events tab is selected; otherwise onPageSelected
        // draws events_data when the user switches to that tab.
        if (tabs != null && tabs?.getSelectedTabPosition() == 1)
            view?.findViewById<CalendarView>(R.id.calendar_view)?.updateCalendar(events_data)
        eventsFragment.updateEvents(filteredData)

    }

    private fun display_leave_details(yr: Int, mnth: Int) {
        leaveFragment.startLoading()
        val leaveArray = ArrayList<Attendance_pojo>()
        attendance = ArrayList()
        attendanceData = ArrayList()
        val entries = HashMap<String, String>()

        entries["username"] = Wschool.sharedPreferences.getString("userid", "0")
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian")
            entries["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")

        entries["month"] = mnth.toString()
        entries["year"] = yr.toString()
        Volley_load(activity, "absentreportmonthly", false, entries, object : Volley_load.Contents {
            override fun returndata(array: JSONArray) {
                if (array.length() > 0) {
                    val json_size = array.length()
                    for (j in 0 until json_size) {
                        try {
                            val pojo = Attendance_pojo()
                            val dates = Date_pojo()

                            val json_obj = array.getJSONObject(j)
                            val date = json_obj.getString("date")
                            // The leave date arrives as dd-MM-yyyy: part 0 is the day shown in the
                            // row and part 1 the month, so a month part of 03 gives index 2 into
                            // Wschool.month.
                            val date_parts = date.split("-")
                            pojo.setDate(date_parts[0])
                            dates.setDate(date)

                            val leave_date = dmyFormatter.parse(date)
                            // Compared with the current moment: a leave date parsed to midnight of
                            // today or of any earlier day gives true, and a later day gives false.
                            // The result becomes the absent flag on both the row and the marker.
                            val isPast = compare_now(Date(), leave_date)
                            dates.setAbsent(isPast)
                            pojo.setAbsent(isPast)

                            val month_no = Integer.parseInt(date_parts[1])
                            val month_name = Wschool.month.get(month_no - 1)
                            pojo.setMonth(month_name)

                            val reason = json_obj.getString("reason")
                            pojo.setReason(reason)
                            // The row type follows the login type fixed in onCreateView.
                            if (employ) {
                                pojo.setType("employee_leave")
                            } else {
                                pojo.setType("student_attendance")
                            }
                            leaveArray.add(pojo)
                            attendanceData?.add(dates)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    updateAttendance(leaveArray)
                    if (tabs?.getSelectedTabPosition() == 0) cv?.updateCalendar(attendanceData)
                } else {
                    // An empty response hands an empty list to the tab, and updateAttendance
                    // redraws the calendar with the emptied marker list if the attendance tab is
                    // selected.
                    updateAttendance(leaveArray)
                }
            }
        })
    }

    /**
     * Counterpart of updateEvents for page 0: the calendar redraws only while that tab is
     * selected, and then the rows go to leaveFragment.
     */
    fun updateAttendance(data: ArrayList<Attendance_pojo>) {
        if (tabs != null && tabs?.getSelectedTabPosition() == 0)
            view?.findViewById<CalendarView>(R.id.calendar_view)?.updateCalendar(attendanceData)
        leaveFragment.updateEvents(data)
    }

    fun showBottomSheetDialogFragment() {
        // No dialog is built when the fragment has no activity; the setContentView and show calls
        // below then do nothing.
        val dialog = activity?.let { BottomSheetDialog(it) }
        val bottomSheet = layoutInflater.inflate(R.layout.bottomsheet_logout_list, null)
        bottomSheet.findViewById<LinearLayout>(R.id.switchStudent).setOnClickListener {
            switchStudent()
        }
        // This is the only place the switch-student row is made visible, and only for guardian
        // logins; its click handler is set for every login.
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            bottomSheet.findViewById<LinearLayout>(R.id.switchStudent).visibility = View.VISIBLE
        }
        bottomSheet.findViewById<LinearLayout>(R.id.language).setOnClickListener {
            switchLanguage()
        }
        bottomSheet.findViewById<LinearLayout>(R.id.logout).setOnClickListener {
            logoutUser()
        }
        dialog?.setContentView(bottomSheet)
        dialog?.show()
    }

    fun switchStudent() {
        // The flag is set before Student_selection starts, so that screen can read it, and the
        // current activity is finished first.
        Wschool.from_main = true
        val intent = Intent(activity, Student_selection::class.java)
        activity?.finish()
        startActivity(intent)
    }

    fun logoutUser() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.progressdialog)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        // Captured on the main thread, so the delayed code does not read activity after the
        // fragment may have detached.
        val host = activity!!
        // keep the progress dialog up briefly, then clear the session and go to login
        object : Thread() {
            override fun run() {
                try {
                    Thread.sleep(2000)
                } catch (e: Exception) {
                } finally {
                    dialog.dismiss()
                    // The session is cleared, then userid and login are emptied and the two login
                    // flags set, and apply writes them together.
                    Wschool.clearAll()
                    Wschool.editor.putString("userid", "")
                    Wschool.editor.putString("login", "")
                    Wschool.editor.putBoolean("logFLAG", false)
                    Wschool.editor.putBoolean("alrdy_login", true)
                    Wschool.editor.apply()
                    val intent = Intent(host, Login::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                    host.startActivity(intent)
                    host.finish()
                }
            }
        }.start()
    }

    fun switchLanguage() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_language)
        dialog.setCancelable(true)
        val spinner = dialog.findViewById<Spinner>(R.id.spinner1)
        val languageAdapter = SpinnerAdapter(activity, resources.getStringArray(R.array.languages))
        val buttonOk = dialog.findViewById<Button>(R.id.buttonOk)
        val buttonCancel = dialog.findViewById<Button>(R.id.buttonCancel)
        spinner.adapter = languageAdapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, l: Long) {
                // Stored in the field position_value, which outlives the dialog, so a reopened
                // dialog keeps the last picked position until the spinner reports a selection.
                position_value = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                position_value = 0
            }
        }
        buttonOk.setOnClickListener {
            // Position 0 saves en, 1 saves ar and 2 saves fr, both in preferences and in the
            // locale; any other position saves nothing but still restarts the screen below.
            if (position_value == 0) {
                PreferenceUtils.setLanguage(context, "en")
                LocaleHelper.setLocale(context, "en")
            } else if (position_value == 1) {
                PreferenceUtils.setLanguage(context, "ar")
                LocaleHelper.setLocale(context, "ar")
            } else if (position_value == 2) {
                PreferenceUtils.setLanguage(context, "fr")
                LocaleHelper.setLocale(context, "fr")
            }
            dialog.dismiss()
            // After the language is saved, the current activity is finished and StudentsActivity
            // is started again.
            activity?.finish()
            startActivity(Intent(activity, StudentsActivity::class.java))
        }
        buttonCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    // true when the given date is today or earlier
    private fun compare_now(today: Date, newvalue: Date): Boolean {
        var isPast = false
        try {
            // Date equality needs the exact same millisecond, so in practice before() decides:
            // today's date parsed to midnight is before now and counts as true.
            if (newvalue.before(today) || today == newvalue) {
                isPast = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isPast
    }

    /**
     * Shared by the spinner listener and the OK button in switchLanguage; it starts at 0, which
     * selects en.
     */
    var position_value: Int = 0

}
