/*
 * Loads the user's subjects through Volley_load with the "mysubjects" endpoint and shows them in a
 * vertical list. onCreateView sets up the RecyclerView and calls subject_details. That method
 * clears the list, builds the request parameters and, in the returndata callback, turns each JSON
 * element into a SubjectsModel before setting a new SubjectsAdaptor.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Adaptor.SubjectsAdaptor
import cyvodor.webschool.New.SubjectsModel
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.Volley_load

import org.json.JSONArray

class ClassroomSubjects : Fragment() {
    var subjectsRV: RecyclerView? = null
    /**
     * Cleared at the start of each load, so a view built again lists each subject once.
     */
    private val subjectsList = ArrayList<SubjectsModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_classroom_subjects, container, false)
        subjectsRV = view.findViewById(R.id.subjectsRv)
        subjectsRV?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false)
        subject_details()
        return view
    }
    private fun subject_details(){
        subjectsList.clear()
        val map = HashMap<String,String>()
        // If getString returns null, an empty string is sent; if the key is absent, "0" is sent.
        // Guardian logins also send studentid.
        map["username"] = Wschool.sharedPreferences.getString("userid","0") ?: ""
        if (Wschool.sharedPreferences.getString("login","0")=="guardian") {
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0") ?: ""
        }
        Volley_load(activity, this@ClassroomSubjects, "mysubjects", map, object : Volley_load.Contents {
            override fun returndata(jsonArray: JSONArray) {
                val len = jsonArray.length()
                // An empty array leaves the list empty and no adapter is set.
                if (len > 0) {
                    // getString throws if any of the five keys is missing. The loop then stops,
                    // the rows already parsed stay in subjectsList, the adapter is not set, and
                    // the stack trace is printed.
                    try {
                        for (i in 0 until len) {
                            val jobj = jsonArray.getJSONObject(i)
                            val subject = jobj.getString("subject")
                            val subCode = jobj.getString("sub_code")
                            val empName = jobj.getString("employee_name")
                            val empMob = jobj.getString("employee_mobile")
                            val empImg = jobj.getString("employee_photo")
                            val data =
                                SubjectsModel(
                                    subject,
                                    subCode,
                                    empName,
                                    empMob,
                                    empImg
                                )
                            subjectsList.add(data)
                        }
                        // The adapter is created once, after every element has been parsed, and
                        // replaces any earlier one.
                        val adaptor = SubjectsAdaptor(subjectsList, activity)
                        subjectsRV?.adapter = adaptor
                    }catch (ex:Exception){
                        ex.printStackTrace()
                    }
                }
            }
        })
    }

}
