/*
 * Displays attendance entries that a caller hands in through updateEvents, with startLoading
 * showing the spinner while the caller fetches. data keeps the last list handed in, so entries
 * given before onCreateView are drawn once the views exist. Tapping a row does nothing.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Adaptor.Attend_adap
import cyvodor.webschool.Pojo.Attendance_pojo
import cyvodor.webschool.R

import java.util.ArrayList

class CalendarAttendance : Fragment() {
    var recyclerView: RecyclerView?=null
    var noData: ConstraintLayout?=null
    var progress: ProgressBar?=null
    /**
     * Stays null until the first updateEvents call; onCreateView replays a non-null value.
     */
    var data: ArrayList<Attendance_pojo>? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view= inflater.inflate(R.layout.fragment_calendar_attendance, container, false)
        recyclerView=view.findViewById(R.id.calattend_rv)
        noData=view.findViewById(R.id.calAteend_noData)
        progress=view.findViewById(R.id.cal_attendpro)

        recyclerView?.layoutManager= LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        // Entries that arrived before this page was made show now.
        data?.let { updateEvents(it) }

        return view
    }
/**
 * Before onCreateView the view fields are null, so the ?. calls do nothing and only data is stored
 * for later.
 */
fun updateEvents(filteredData: ArrayList<Attendance_pojo>){
    data = filteredData
    if(filteredData.size>0){
        val adp= Attend_adap(activity,filteredData,object : Attend_adap.Onitemclicklistner{
            // The listener body is empty, so taps have no effect.
            override fun onItemClick(value: Attendance_pojo) {
            }
        })

        recyclerView?.adapter=adp
        recyclerView?.visibility=View.VISIBLE
        noData?.visibility=View.GONE
    }
    else{
        recyclerView?.visibility=View.GONE
        noData?.visibility=View.VISIBLE
    }
    // The spinner is hidden in both branches, which ends the state set by startLoading.
    progress?.visibility=View.GONE
}
   fun startLoading(){
       // INVISIBLE keeps the list's space in the layout, unlike the GONE used for the empty
       // result.
       recyclerView?.visibility=View.INVISIBLE
       progress?.visibility=View.VISIBLE
       noData?.visibility=View.GONE
   }
}
