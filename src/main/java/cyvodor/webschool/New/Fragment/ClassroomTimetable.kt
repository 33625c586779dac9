/*
 * Shows the classroom timetable as a vertical list of day and subject pairs. onCreateView inflates
 * the layout, sets the layout manager and starts the request. The reply arrives in a callback that
 * fills two parallel lists and only then attaches the adapter, so the list stays empty until data
 * arrives.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Adaptor.TimeTableAdaptor
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.Volley_load

import org.json.JSONArray

class ClassroomTimetable : Fragment() {
    var timetableRv:RecyclerView ?= null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_classroom_timetable, container, false)
        timetableRv = view.findViewById(R.id.timetableRv)
        timetableRv?.layoutManager = LinearLayoutManager(activity,RecyclerView.VERTICAL,false)

        load_timetable()
        return view
    }
    private fun load_timetable() {
        val days=ArrayList<String>()
        val subjects = ArrayList<String>()

        val map = HashMap<String, String>()
        // The user id is always sent; a guardian login also sends the stored student id, so the
        // reply is for that student.
        map["username"] = Wschool.sharedPreferences.getString("userid", "0") ?: ""
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0") ?: ""
        }
        // The callback can run after this method returns, and the two lists are filled only inside
        // it.
        Volley_load(activity, this, "timetableday", map,
            object : Volley_load.Contents {
                override fun returndata(response: JSONArray) {
                    val cnt = response.length()
                    if (cnt > 0) {
                        try {
                            // Entry i of subjects and days comes from the same object, so both
                            // lists keep the same length for the adapter.
                            for (i in 0 until cnt) {
                                val res = response.getJSONObject(i)
                                subjects.add(res.getString("subject"))
                                days.add(res.getString("day"))
                            }
                            val adaptor=TimeTableAdaptor(days,subjects,activity)
                            timetableRv?.adapter=adaptor
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
            }
        )
    }

}
