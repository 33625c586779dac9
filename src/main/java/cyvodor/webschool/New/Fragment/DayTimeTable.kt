/*
 * Shows one day's lessons, or a placeholder when there are none. onCreateView reads data as it
 * stands at that moment: a non-empty list gets a DayTimetableAdaptor, and a null or empty one
 * shows noData. showTimetable requests the lessons for day, rebuilds data from the reply and sets
 * the adapter or placeholder itself, so day must be set before it runs. The rows depend on the
 * login: for employees the staff field holds course and batch, and otherwise it holds the
 * teacher's name.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Adaptor.DayTimetableAdaptor
import cyvodor.webschool.Pojo.Tymtabl_Pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.Volley_load

import org.json.JSONArray

class DayTimeTable : Fragment() {
    var timetableRV: RecyclerView? = null
    /**
     * Null until a reply fills it or a caller sets it; onCreateView treats null the same as empty.
     */
    var data: ArrayList<Tymtabl_Pojo>? = null
    /**
     * Sent with the request and also passed to the adapter; empty by default.
     */
    var day: String= ""
    var noData: ConstraintLayout? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_day_time_table, container, false)

        noData = view.findViewById(R.id.noData)
        // Hidden first, so the placeholder appears only when a list turns out to be empty.
        noData?.visibility=View.GONE

        timetableRV = view.findViewById(R.id.timeTableRv)
        timetableRV?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)


            // The elvis turns a null list into 0, so null and empty both take the placeholder
            // branch.
            if (data?.size ?: 0 > 0) {
                val timetablesAdaptor = DayTimetableAdaptor(data!!, activity, day)
                timetableRV?.adapter = timetablesAdaptor
            } else {
                noData?.visibility= View.VISIBLE
            }

        return view
    }

    private fun showTimetable() {
        val map = HashMap<String, String>()
        map["username"] = Wschool.sharedPreferences.getString("userid", "0") ?: ""
        map["day"] = day
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0") ?: ""
        }
        Volley_load(context, "viewtimetabledaywise", map,
            object : Volley_load.Contents {
                override fun returndata(response: JSONArray) {
                    try {
                        // A fresh list for each reply, so rows from an earlier reply are replaced
                        // rather than duplicated.
                        data = ArrayList()

                        val cnt = response.length()
                        if (cnt > 0){
                            if (Wschool.employee_log){
                                for (i in 0 until response.length()) {
                                    val ob = response.getJSONObject(i)
                                    val timetableResponse = Tymtabl_Pojo()
                                    // code is the 1-based position in the reply: the first object
                                    // gets "1" and the third gets "3".
                                    timetableResponse.code =(i+1).toString()
                                    timetableResponse.sub_code =(ob.getString("sub_code"))
                                    timetableResponse.sub = (ob.getString("subject"))
                                    // Course and batch are joined, so course "X" with batch "B"
                                    // gives "X - B".
                                    timetableResponse.staff = (ob.getString("course") + " - " + ob.getString("batch"))
                                    timetableResponse.start_tym = (ob.getString("start_tym"))
                                    timetableResponse.end_tym = (ob.getString("end_tym"))
                                    data?.add(timetableResponse)
                                }
                            } else {
                                for (i in 0 until response.length()) {
                                    val ob = response.getJSONObject(i)
                                    val timetableResponse = Tymtabl_Pojo()
                                    timetableResponse.code =(i+1).toString()
                                    timetableResponse.sub_code =(ob.getString("sub_code"))
                                    timetableResponse.sub = (ob.getString("subject"))
                                    // Other logins get the employee name from the reply in the
                                    // same field.
                                    timetableResponse.staff = (ob.getString("employee"))
                                    timetableResponse.start_tym = (ob.getString("start_tym"))
                                    timetableResponse.end_tym = (ob.getString("end_tym"))
                                    data?.add(timetableResponse)
                                }
                            }


                            val timetablesAdaptor = DayTimetableAdaptor(data!!, activity, day)
                            timetableRV?.adapter = timetablesAdaptor
                        } else {
                            // An empty reply shows the placeholder; an adapter already on the list
                            // stays as it was.
                            noData?.visibility= View.VISIBLE
                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        )
    }
}
