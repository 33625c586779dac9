/*
 * Shows a month of school events as a calendar plus a list. The calendar view reports a year and
 * month through setAdaptor, which requests that month's events from the server with the user's id
 * and, for guardians, the student's id. Every returned day is marked on the calendar, while
 * consecutive days of the same event collapse into one list row that carries a start and an end
 * day. Tapping a row opens EventDetails with that row's title, description and dates.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.CalendarView
import cyvodor.webschool.New.Adaptor.Attend_adap
import cyvodor.webschool.Pojo.Attendance_pojo
import cyvodor.webschool.Pojo.Date_pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Volley_load

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import org.json.JSONArray

class EventsActivity : AppCompatActivity(), CalendarView.CalendarListener {





    var events: ArrayList<Date>? = null

    /**
     * Server dates arrive as yyyy-MM-dd; dmyFormatter is the dd-MM-yyyy form handed to the calendar
     * and the details screen.
     */
    var formatter = SimpleDateFormat("yyyy-MM-dd")
    var dmyFormatter = SimpleDateFormat("dd-MM-yyyy")
    /**
     * Three-letter weekday abbreviation, stored in the row's month field.
     */
    var formaterWeek = SimpleDateFormat("EEE")
    var cv: CalendarView? = null
    /**
     * Rebuilt on each request, with one entry per returned day, and handed to the calendar for
     * marking.
     */
    var events_data: ArrayList<Date_pojo>  ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events)


        cv = findViewById(R.id.calendar_view)
        cv?.settoolbar(Wschool.year) // calendar
        // Registers this activity so the calendar's setAdaptor calls drive the loading.
        cv?.setCalendarListener(this)

        val rv_events: RecyclerView = findViewById(R.id.recyclerView)
        rv_events.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        val toolbar: Toolbar = findViewById (R.id.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }


    /**
     * Shows the progress bar and hides the empty-state view, sends the request, then builds the
     * calendar marks and list rows from the result.
     */
    private fun display_events(yr: Int, mnth: Int){

        val bar : ProgressBar = findViewById(R.id.progress)
        bar.visibility = View.VISIBLE
        val cl_nodata: ConstraintLayout  = findViewById(R.id.noData)
        cl_nodata.visibility = View.GONE
        val attendingList : ArrayList<Attendance_pojo> = ArrayList()

        // The lists are replaced rather than appended to, so switching months drops the previous
        // month's marks.
        events = ArrayList<Date>()
        events_data = ArrayList<Date_pojo>()
        val hashmap = HashMap<String, String>()
        hashmap["username"] = Wschool.sharedPreferences.getString("userid", "0").toString()

        // The student id is sent only for a guardian login; other users are identified by username
        // alone.
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            hashmap["studentid"] = Wschool.sharedPreferences.getString("studentid", "0").toString()

        }
        hashmap["month"] = mnth.toString()
        hashmap["year"] = yr.toString()
        Volley_load(
            this,
            "viewevent", false,
            hashmap,
            object : Volley_load.Contents {
                override fun returndata(result: JSONArray) {
                    val bar : ProgressBar = findViewById(R.id.progress)
                    bar.visibility = View.GONE
                    val leng_event=result.length()


                    // An empty result shows the no-data view in place of the list.
                    if(leng_event>0) {


                        // number of entries added to attendingList so far
                        var j = 0

                        for (i in 0 until leng_event) {


                            try
                            {
                                val event = result.getJSONObject(i)

                                val eve_date = event.getString("event_date")
                                val ev_id = event.getString("event_id")
                                val chk_hol = event.getString("is_holiday")
                                val eve_name = event.getString("event_name")
                                val eve_des = event.getString("event_description")
                                // True only when the field holds the literal text is_holiday; any
                                // other value, including an empty one, gives false.
                                val holiday: Boolean = if (chk_hol == "is_holiday") {
                                    true
                                } else {
                                    false
                                }
                                // The yyyy-MM-dd server date is rewritten as dd-MM-yyyy, and the
                                // first part of that, the day number, becomes the row's date.
                                val dt = formatter.parse(eve_date)
                                val weekdy = formaterWeek.format(dt)
                                val absPojo = Attendance_pojo()
                                val date_pojo = Date_pojo()
                                val dmy_date = dmyFormatter.format(dt)
                                absPojo.setDate(dmy_date.split("-")[0])
                                absPojo.setAbsent(holiday)
                                absPojo.setMonth(weekdy)
                                absPojo.setReason(eve_name)
                                absPojo.setDescrp(eve_des)
                                absPojo.setEve_date(dmy_date)
                                absPojo.setEvent_id(ev_id)
                                absPojo.type = "event"


                                date_pojo.setDate(dmy_date)
                                date_pojo.setAbsent(holiday)

                                // Added before merging, so every returned day is marked on the
                                // calendar even when the list folds it into an earlier row.
                                events_data?.add(date_pojo)

                                if (j == 0){
                                    attendingList.add(absPojo)
                                }
                                else{
                                    // consecutive days of the same event are merged into one entry
                                    val last_entry = attendingList[j-1]
                                    // Only the previous row is compared, so entries must arrive
                                    // grouped by event. Three days of event id 5 in a row give one
                                    // row whose end_date is the third day's number, but the same
                                    // id after a different event starts a new row. The continue
                                    // skips j++, keeping j equal to the list size.
                                    if (last_entry.event_id == absPojo.event_id){
                                        last_entry.end_date = absPojo.date
                                        continue
                                    }
                                    else{
                                        attendingList.add(absPojo)

                                    }
                                }
                                j++

                            }
                            catch (e:Exception){
                                // A malformed entry is skipped, and because j is not incremented,
                                // the next valid entry is compared with the last row actually
                                // added.
                                e.printStackTrace()
                            }



                        }


                        // Built only after the loop, so the adapter receives the complete merged
                        // list.
                        val attendance_adap = Attend_adap(
                            this@EventsActivity, attendingList,
                            object : Attend_adap.Onitemclicklistner {
                                override fun onItemClick(item: Attendance_pojo) {
                                    val intent = Intent(this@EventsActivity,
                                        EventDetails::class.java)
                                    intent.putExtra("title", item.reason)
                                    intent.putExtra("desc", item.descrp)
                                    intent.putExtra("date", item.eve_date)
                                    // end_date stays null for single-day rows, which EventDetails
                                    // uses to pick its date format. start_date holds only the day
                                    // number, and date supplies the month and year.
                                    intent.putExtra("end_date", item.end_date)
                                    intent.putExtra("start_date", item.date)
                                    startActivity(intent)
                                }
                            }
                        )
                        // The calendar receives the per-day list, not the merged rows.
                        findViewById<CalendarView>(R.id.calendar_view).updateCalendar(events_data)
                        val rv_events: RecyclerView = findViewById(R.id.recyclerView)
                        rv_events.adapter = attendance_adap
                        rv_events.visibility = View.VISIBLE
                        val cl_nodata: ConstraintLayout  = findViewById(R.id.noData)
                        cl_nodata.visibility = View.GONE
                    }

                    else{
                        val rv_events: RecyclerView = findViewById(R.id.recyclerView)
                        rv_events.visibility = View.GONE
                        val cl_nodata: ConstraintLayout  = findViewById(R.id.noData)
                        cl_nodata.visibility = View.VISIBLE
                    }
                }
            })
    }

    /**
     * CalendarListener callback; each call starts a fresh request for the given month.
     */
    override fun setAdaptor(year: Int, month: Int) {
         display_events(year, month)
    }




    /**
     * The base context goes through LocaleHelper.onAttach, so this screen's resources come from
     * the context it returns.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
