/*
 * Displays calendar event entries that a caller hands in through updateEvents, and opens
 * EventDetails for the row that is tapped. startLoading shows the spinner and hides the list and
 * the empty-state layout while the caller fetches. The last list handed in is kept in data, so
 * entries given before onCreateView are drawn once the views exist.
 */
package cyvodor.webschool.New.Fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Activity.EventDetails
import cyvodor.webschool.New.Adaptor.Attend_adap
import cyvodor.webschool.Pojo.Attendance_pojo
import cyvodor.webschool.R

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class CalendarEvents : Fragment() {
    var recyclerView: RecyclerView? = null
    var noData: ConstraintLayout? = null
    var progress: ProgressBar? = null
    /**
     * Stays null until the first updateEvents call, and onCreateView replays it.
     */
    var data: ArrayList<Attendance_pojo>? = null
    var formatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
    var dmyFormatter: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy")
    var formaterWeek: SimpleDateFormat = SimpleDateFormat("EEE")
    var events: ArrayList<Date>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_calendar_events, container, false)
        // This layout uses the same view ids as the attendance page, so the two fragments bind
        // their views the same way.
        recyclerView = view.findViewById(R.id.calattend_rv)
        noData = view.findViewById(R.id.calAteend_noData)
        progress = view.findViewById(R.id.cal_attendpro)

        recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Entries that arrived before this page was made show now.
        data?.let { updateEvents(it) }

        return view
    }

    /**
     * The view fields can still be null here if this runs before onCreateView; then only data is
     * stored and the ?. calls do nothing.
     */
    fun updateEvents(filteredData: ArrayList<Attendance_pojo>) {
        data = filteredData
        if (filteredData.size > 0) {
            val adp = Attend_adap(activity, filteredData, object : Attend_adap.Onitemclicklistner {
                override fun onItemClick(value: Attendance_pojo) {
                    val intent = Intent(activity, EventDetails::class.java)
                    // The fields map to extras like this: reason goes to "title", descrp to
                    // "desc", eve_date to "date", end_date to "end_date", and date to
                    // "start_date".
                    intent.putExtra("title", value.reason)
                    intent.putExtra("desc", value.descrp)
                    intent.putExtra("date", value.eve_date)
                    intent.putExtra("end_date", value.end_date)
                    intent.putExtra("start_date", value.date)
                    startActivity(intent)
                }
            })

            recyclerView?.adapter = adp
            recyclerView?.visibility = View.VISIBLE
            noData?.visibility = View.GONE
        } else {
            recyclerView?.visibility = View.GONE
            noData?.visibility = View.VISIBLE
        }
        // Reached after either branch, which clears the spinner shown by startLoading.
        progress?.visibility = View.GONE
    }

    fun startLoading() {
        // INVISIBLE keeps the list's space reserved while loading, while the empty-state layout is
        // removed with GONE.
        recyclerView?.visibility = View.INVISIBLE
        progress?.visibility = View.VISIBLE
        noData?.visibility = View.GONE
    }
}
