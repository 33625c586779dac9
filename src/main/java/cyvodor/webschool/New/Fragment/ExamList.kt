/*
 * Fetches the user's exams from the viewexams call and lists them in a vertical RecyclerView
 * through DayTimetableAdaptor. Each exam fills a Tymtabl_Pojo: the subject goes in sub_code, the
 * exam name and the reformatted date share the staff field, and the start and end times fill the
 * time fields. The no-data view is hidden until the response arrives. It is shown only when no
 * exam could be read.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Adaptor.DayTimetableAdaptor
import cyvodor.webschool.Pojo.Tymtabl_Pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.Volley_load

import java.text.SimpleDateFormat

import org.json.JSONArray

/**
 * The exams of the student's class, shown with the day timetable's layout and adaptor: subject in the
 * coloured box, exam name and date, then the time.
 */
class ExamList : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_day_time_table, container, false)
        val noData = view.findViewById<View>(R.id.noData)
        noData.visibility = View.GONE
        val examRV = view.findViewById<RecyclerView>(R.id.timeTableRv)
        examRV.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        val map = HashMap<String, String>()
        // The username is always sent. A guardian login also sends the stored studentid.
        map["username"] = Wschool.sharedPreferences.getString("userid", "0") ?: ""
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0") ?: ""
        }
        Volley_load(activity, this, "viewexams", map, object : Volley_load.Contents {
            override fun returndata(result: JSONArray) {
                val data = ArrayList<Tymtabl_Pojo>()
                for (i in 0 until result.length()) {
                    // A record that is missing a field or has an unparsable date is printed and
                    // skipped, so one bad exam does not hide the rest.
                    try {
                        val ob = result.getJSONObject(i)
                        val exam = Tymtabl_Pojo()
                        exam.sub_code = ob.getString("subject")
                        // exam_date comes as yyyy-MM-dd, e.g. "2024-03-15" shows as "15 Mar 2024"
                        exam.staff = ob.getString("exam_name") + ", " + SimpleDateFormat("dd MMM yyyy").format(SimpleDateFormat("yyyy-MM-dd").parse(ob.getString("exam_date"))!!)
                        exam.start_tym = ob.getString("start_time")
                        exam.end_tym = ob.getString("end_time")
                        data.add(exam)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // The adapter is set only when at least one exam was read. Otherwise the
                // RecyclerView stays without an adapter and the no-data view appears.
                if (data.size > 0) {
                    examRV.adapter = DayTimetableAdaptor(data, activity, "")
                } else {
                    noData.visibility = View.VISIBLE
                }
            }
        })
        return view
    }
}
