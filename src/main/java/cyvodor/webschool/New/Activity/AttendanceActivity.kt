/*
 * Shows a month calendar and a list of absence or leave records for the logged-in user, and lets
 * them file a leave request through a dialog. The login type stored in Wschool.sharedPreferences
 * sets the mode. "employee" gets the leave title, a category spinner filled by leaveCategory, and
 * a category id in each request. Other logins get the attendance title, and a guardian login adds
 * its stored studentid to both requests. The calendar calls setAdaptor through
 * CalendarView.CalendarListener, which runs display_leave_details to fetch that month, fill the
 * RecyclerView and pass marked dates back to the calendar; the floating button runs fabAction,
 * whose form keeps its choices in activity fields that submit validates and apply_leave posts.
 */
package cyvodor.webschool.New.Activity

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.floatingactionbutton.FloatingActionButton

import cyvodor.webschool.CalendarView
import cyvodor.webschool.New.Adaptor.Attend_adap
import cyvodor.webschool.Pojo.Attendance_pojo
import cyvodor.webschool.Pojo.Date_pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Volley_load

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * State lives in mutable fields shared by the form dialog, its pickers and the network callbacks;
 * formatter, employ and the calendar listener are set in onCreate, which must run before any load.
 */
class AttendanceActivity : AppCompatActivity(), CalendarView.CalendarListener {
    /**
     * The form dialog most recently built by fabAction; apply_leave's success callback dismisses
     * whichever dialog this holds when the response arrives.
     */
    var dialog: Dialog? = null
    var date_frm: TextView? = null
    var date_to: TextView? = null
    var formatter: SimpleDateFormat? = null
    /**
     * Captured once when the activity is constructed and never refreshed, so every load compares
     * record dates against that moment.
     */
    var today: Date
    var events: ArrayList<Date>? = null
    /**
     * Rebuilt on each monthly load and passed whole to the calendar; each entry holds the raw date
     * string and whether that date is on or before today.
     */
    var events_data: ArrayList<Date_pojo>? = null
    var cv: CalendarView? = null
    /**
     * Both dates are cleared by each new form and written only by the picker callbacks in
     * showDatePicker; submit may overwrite dateto with datefrom.
     */
    var datefrom: String? = null
    var dateto: String? = null
    var reason: String? = null
    /**
     * Set by the multi-day option and cleared by the single-day option and by each new form; it
     * picks which validation path submit takes and whether dateto is copied from datefrom.
     */
    var mul_clicked: Boolean = false
    /**
     * Chosen in onCreate from the login type; it picks the toolbar title, the spinner's
     * visibility, the record type tag and whether apply_leave sends a category id.
     */
    var employ: Boolean = false
    /**
     * Parallel lists: leave holds the spinner labels with a placeholder at index 0, and leaveID
     * holds only the ids, so label position p matches leaveID[p - 1].
     */
    var leave = java.util.ArrayList<String>()
    var leaveID = java.util.ArrayList<String>()
    var leave_typ: Spinner? = null
    /**
     * Empty in each new form until a non-placeholder category is chosen, so an employee who never
     * touches the spinner posts an empty leavecategoryid.
     */
    var leaveIdselected = ""

    var one_clicked = true

    init {
        today = Date()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance)
        // Used by display_leave_details to parse the server's date strings; it uses the default
        // locale, unlike the formatter in compare_dates.
        formatter = SimpleDateFormat("dd-MM-yyyy")
        events_data = java.util.ArrayList()
        cv = findViewById<CalendarView>(R.id.calendar)
        // From here on the calendar drives loading: display_leave_details runs only through
        // setAdaptor, which the calendar calls.
        cv?.setCalendarListener(this@AttendanceActivity)
        cv?.settoolbar(Wschool.year)

        val mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val mLayoutManager = LinearLayoutManager(this@AttendanceActivity, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.layoutManager = mLayoutManager


        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener { fabAction() }
        // Any value other than "employee", including the default "0", takes the attendance branch.
        val emp = Wschool.sharedPreferences!!.getString("login", "0")
        if (emp == "employee") {
            val title = findViewById<Montserrat_Medium>(R.id.toolbar_tittle)
            title.setText(resources.getString(R.string.leave))
            employ = true
            // Categories are fetched once per activity; every later form dialog reuses the same
            // leave and leaveID lists.
            leaveCategory()
        } else {
            employ = false
            val title = findViewById<Montserrat_Medium>(R.id.toolbar_tittle)
            title.setText(resources.getString(R.string.attendance))
        }

    }

    /**
     * Builds a fresh dialog on every tap, replacing the previous one and rebinding date_frm and
     * date_to, so picker callbacks write into the latest dialog's views; the form's choices start
     * as that dialog shows them: one day, no dates, no category.
     */
    fun fabAction() {
        one_clicked = true
        mul_clicked = false
        datefrom = null
        dateto = null
        leaveIdselected = ""
        dialog = Dialog(this)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.leave_alert)
        date_frm = dialog!!.findViewById<TextView>(R.id.date_frm)
        date_to = dialog!!.findViewById<TextView>(R.id.date_to)
        val reason_edt = dialog!!.findViewById<EditText>(R.id.reason)
        leave_typ = dialog!!.findViewById<Spinner>(R.id.leave_typ)
        val submit = dialog!!.findViewById<Button>(R.id.submit)

        val one_dy = dialog!!.findViewById<LinearLayout>(R.id.one_dy)
        val mul_dy = dialog!!.findViewById<LinearLayout>(R.id.mul_dy)
        val remove = dialog!!.findViewById<ImageView>(R.id.close)
        val one = dialog!!.findViewById<ImageView>(R.id.one)
        val mul = dialog!!.findViewById<ImageView>(R.id.mul)
        if (employ) {
            leave_typ?.setVisibility(View.VISIBLE)
            // The adapter wraps the shared leave list, so it offers whatever categories have
            // arrived by then, with the placeholder first.
            val leave_adapter = ArrayAdapter(this, R.layout.spinner_item_lightblack, leave)
            leave_adapter.setDropDownViewResource(R.layout.spinner_drop_item)
            leave_typ?.setAdapter(leave_adapter)
        } else {
            leave_typ?.setVisibility(View.GONE)
        }
        dialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Closing here leaves the field values in place, but the next fabAction resets them before
        // it shows a new form.
        remove?.setOnClickListener { dialog?.dismiss() }

        date_frm?.setTypeface(Wschool.regularTypeface)
        date_to?.setTypeface(Wschool.regularTypeface)
        reason_edt?.setTypeface(Wschool.regularTypeface)
        submit?.setTypeface(Wschool.semiBoldTypeface)
        date_frm?.setHint("Date")
        // The dialog opens in single-day layout, matching one_clicked = true and mul_clicked =
        // false set above.
        date_to?.setVisibility(View.GONE)

        // Both pickers write into the fields and into the views bound above for this dialog.
        date_frm?.setOnClickListener { showDatePicker(true) }
        date_to?.setOnClickListener { showDatePicker(false) }
        one_dy?.setOnClickListener {
            one_clicked = true
            mul_clicked = false
            one?.setImageResource(R.drawable.radio_sel)
            mul?.setImageResource(R.drawable.radio_unsel)
            date_frm?.setHint(resources.getString(R.string.date))
            date_to?.setVisibility(View.GONE)
        }
        mul_dy?.setOnClickListener {
            one_clicked = false
            mul_clicked = true
            one?.setImageResource(R.drawable.radio_unsel)
            mul?.setImageResource(R.drawable.radio_sel)
            date_frm?.setHint(resources.getString(R.string.date_from))
            date_to?.setVisibility(View.VISIBLE)
        }
        leave_typ?.setOnItemSelectedListener(object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // position 0 is the "Select leave category" placeholder
                if (position != 0) {
                    // Example: with categories A and B loaded, leave is [placeholder, A, B] and
                    // leaveID is [idA, idB], so choosing B at position 2 stores leaveID[1].
                    // Picking the placeholder again keeps the earlier id.
                    leaveIdselected = leaveID[position - 1]
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        })
        submit?.setOnClickListener {
            // The reason is read at submit time; only an exactly empty string is rejected, so a
            // reason made of spaces passes.
            reason = reason_edt?.text.toString()
            // Multi-day needs both dates, a reason, and an end date strictly after the start;
            // compare_dates shows its own toast when it rejects the dates.
            if (mul_clicked) {
                if (!datefrom.isNullOrEmpty() && !dateto.isNullOrEmpty() && reason != "") {
                    if (compare_dates()) {
                        apply_leave()
                    }
                } else {
                    Toast.makeText(this@AttendanceActivity, resources.getString(R.string.enter_all_fields), Toast.LENGTH_SHORT).show()
                }
            } else {
                // Single-day requests send the same date as fromdate and todate and skip
                // compare_dates, which would reject equal dates.
                dateto = datefrom
                if (!datefrom.isNullOrEmpty() && reason != "") {
                    apply_leave()
                } else {
                    Toast.makeText(this@AttendanceActivity, resources.getString(R.string.enter_all_fields), Toast.LENGTH_SHORT).show()
                }
            }
        }


        dialog?.show()
    }

    /**
     * Fetches one month's records for the current user from absentreportmonthly and shows them in
     * both the list and the calendar. Each call resets the lists before the request, and the
     * callback builds a new adapter, so a response replaces what was shown. The progress bar stays
     * visible until the callback runs.
     */
    private fun display_leave_details(yr: Int, mnth: Int) {
        val progress_bar = findViewById<ProgressBar>(R.id.progress)
        progress_bar.visibility = View.VISIBLE
        val attendanceList = java.util.ArrayList<Attendance_pojo>()
        events = java.util.ArrayList()
        events_data = java.util.ArrayList()

        val dt = HashMap<String, String>()
        // The keys sent are username, month and year, plus studentid for a guardian; month is
        // passed exactly as the calendar gave it.
        dt["username"] = Wschool.sharedPreferences!!.getString("userid", "0")
        val emp = Wschool.sharedPreferences!!.getString("login", "0")
        if (emp == "guardian") {
            dt["studentid"] = Wschool.sharedPreferences!!.getString("studentid", "0")
        }
        dt["month"] = mnth.toString()
        dt["year"] = yr.toString()

        Volley_load(this@AttendanceActivity, "absentreportmonthly", false, dt, object : Volley_load.Contents {
            override fun returndata(response: JSONArray) {
                progress_bar.visibility = View.GONE
                val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
                if (response.length() > 0) {
                    val n = response.length()
                    for (i in 0 until n) {
                        try {
                            val attendance = Attendance_pojo()
                            val data = Date_pojo()
                            val obj = response.getJSONObject(i)
                            val attendDate = obj.getString("date")
                            // Dates are expected as dd-MM-yyyy: part 0 is the day shown in the
                            // list and part 1 is the month number.
                            val attendDateParts = attendDate.split("-").toTypedArray()
                            attendance.setDate(attendDateParts[0])
                            data.setDate(attendDate)
                            // A row whose date fails to split or parse throws before either add,
                            // so that row is left out of both the list and the calendar.
                            val eventDate = formatter!!.parse(attendDate)
                            // A parsed date is midnight, so a row dated today is before the
                            // captured current time and counts as absent, as do all earlier days;
                            // later days are marked false.
                            if (compare_now(today, eventDate)) {
                                data.setAbsent(true)
                                attendance.setAbsent(true)
                            } else {
                                data.setAbsent(false)
                                attendance.setAbsent(false)
                            }
                            // Month number 3 maps to Wschool.month index 2, because the list is
                            // zero-based.
                            attendance.setMonth(Wschool.month.get(Integer.parseInt(attendDateParts[1]) - 1))
                            attendance.setReason(obj.getString("reason"))
                            // Every row gets the same type tag, chosen by the login mode.
                            if (employ) {
                                attendance.setType("employee_leave")
                            } else {
                                attendance.setType("student_attendance")
                            }
                            attendanceList.add(attendance)
                            events_data?.add(data)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                    val mAdapter = Attend_adap(this@AttendanceActivity, attendanceList, object : Attend_adap.Onitemclicklistner {
                        override fun onItemClick(pojo: Attendance_pojo) {
                        }
                    })
                    // updateCalendar is called only for a non-empty response.
                    cv?.updateCalendar(events_data)

                    recyclerView.adapter = mAdapter
                    recyclerView.visibility = View.VISIBLE
                } else {
                    recyclerView.visibility = View.GONE

                    Toast.makeText(this@AttendanceActivity, resources.getString(R.string.no_absent_report), Toast.LENGTH_SHORT).show()
                }
            }
        })


    }

    /**
     * Posts the form fields to the leaveapplication endpoint while a progress dialog is shown,
     * then reports the server's sts code by toast.
     */
    private fun apply_leave() {
        val pd = Dialog(this)
        pd.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pd.setContentView(R.layout.progressdialog)
        pd.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        pd.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pd.show()

        val URL = Wschool.base_URL + "leaveapplication"
        Log.d("URL:", URL)
        val req = object : StringRequest(Request.Method.POST, URL, Response.Listener { response ->
            pd.dismiss()
            // Any response, whatever its sts, closes both the progress dialog and the form dialog
            // before parsing; a body that is not JSON or lacks sts shows no toast.
            dialog!!.dismiss()
            try {
                val obj = JSONObject(response)
                val sts = obj.getString("sts")
                // sts 1 means the leave was applied and 2 means it was already applied; any other
                // value shows the generic error.
                if (sts == "1") {
                    Toast.makeText(this@AttendanceActivity, resources.getString(R.string.leave_applied), Toast.LENGTH_SHORT).show()
                } else if (sts == "2") {
                    Toast.makeText(this@AttendanceActivity, resources.getString(R.string.leave_already_applied), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@AttendanceActivity, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            pd.dismiss()
            // On a network or HTTP error only the progress dialog closes, so the form stays open
            // with its inputs for another submit.
            Toast.makeText(this@AttendanceActivity, error.toString(), Toast.LENGTH_LONG).show()
        }) {
            // Volley calls this when it builds the request body, so it reads the field values at
            // that moment rather than when apply_leave was called.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                val userid = Wschool.sharedPreferences!!.getString("userid", "0")
                val login = Wschool.sharedPreferences!!.getString("login", "0")
                if (login == "guardian") {
                    params["studentid"] = Wschool.sharedPreferences!!.getString("studentid", "0")
                }
                params["username"] = userid
                params["fromdate"] = datefrom.toString()
                params["todate"] = dateto.toString()
                params["reason"] = reason.toString()
                // Requests outside employee mode leave out leavecategoryid entirely.
                if (employ) {
                    params["leavecategoryid"] = leaveIdselected
                }
                Log.d("params:", params.toString())
                return params
            }
        }
        val requestQue = Volley.newRequestQueue(this)
        requestQue.add(req)
    }

    /**
     * Returns true only when dateto falls strictly after datefrom. Example: a start of 10-5 and an
     * end of 9-5 in the same year gives the end-date toast; equal dates give the equal-dates
     * toast; a later end returns true. Both strings parse with the same pattern, so they compare
     * by calendar value, not as text.
     */
    private fun compare_dates(): Boolean {
        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        var mark = false
        try {
            if (sdf.parse(dateto).before(sdf.parse(datefrom))) {
                Toast.makeText(this, resources.getString(R.string.end_date_validation), Toast.LENGTH_SHORT).show()
            } else {
                if (sdf.parse(dateto) == sdf.parse(datefrom)) {
                    Toast.makeText(this, resources.getString(R.string.dates_are_equal_), Toast.LENGTH_SHORT).show()
                } else {
                    mark = true
                }
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return mark
    }

    /**
     * Returns true when newvalue is before today or the same instant; Date.before and equals
     * compare milliseconds, so the time of day counts.
     */
    private fun compare_now(today: Date, newvalue: Date): Boolean {

        var mark = false
        try {
            if (newvalue.before(today) || today == newvalue) {
                mark = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mark
    }

    /**
     * Each call starts a new request with no guard, so two quick month changes send two requests,
     * and each callback replaces the list.
     */
    override fun setAdaptor(year: Int, month: Int) {
        display_leave_details(year, month)
    }

    /**
     * Opens a picker that starts at the current date; the from flag chooses whether the result
     * goes to the start field and view or to the end ones.
     */
    fun showDatePicker(from: Boolean) {
        val c = Calendar.getInstance()
        val mYear = c.get(Calendar.YEAR)
        val mMonth = c.get(Calendar.MONTH)
        val mDay = c.get(Calendar.DAY_OF_MONTH)


        DatePickerDialog(this,
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, day: Int) {
                        // the picker's month is zero-based
                        if (from) {
                            // Example: day 7 with the picker's month 2 becomes 7-3 followed by the
                            // year, with no zero padding.
                            datefrom = day.toString() + "-" + (month + 1) + "-" + year
                            date_frm?.text = datefrom
                        } else {
                            dateto = day.toString() + "-" + (month + 1) + "-" + year
                            date_to?.text = dateto
                        }
                    }
                }, mYear, mMonth, mDay).apply {
            // Subtracting one second keeps today selectable while earlier days are disabled.
            datePicker.minDate = System.currentTimeMillis() - 1000 //todays date
            show()
        }
    }

    /**
     * Adds the placeholder, then appends each category from leavecategorylist; it runs only in
     * employee mode, once, from onCreate.
     */
    private fun leaveCategory() {
        leave.add("Select leave category")
        val dt = HashMap<String, String>()
        dt["username"] = Wschool.sharedPreferences!!.getString("userid", "0")

        Volley_load(this, "leavecategorylist", dt, object : Volley_load.Contents {
            override fun returndata(response: JSONArray) {
                val n = response.length()
                // An empty response leaves only the placeholder, so the spinner offers no real
                // category.
                if (n > 0) {
                    for (i in 0 until n) {
                        try {
                            val obj = response.getJSONObject(i)
                            // Both are read before either is added, so a row lacking one adds
                            // neither and their indices stay aligned.
                            val id = obj.getString("leavecategoryid")
                            leave.add(obj.getString("leavecategoryname"))
                            leaveID.add(id)
                        } catch (e: Exception) {
                        }

                    }

                }

            }
        })

    }

    /**
     * Wraps the base context with LocaleHelper.onAttach before the activity uses it, so resource
     * lookups such as the toast strings go through the returned context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
