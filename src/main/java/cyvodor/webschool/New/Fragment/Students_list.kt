/*
 * Lets an employee take attendance for one class on one day. On creation it fetches the employee's
 * classes into the spinner. Selecting a class or picking a date calls load, which fetches that
 * class's students into a multiple-choice list, and the save button posts the ticked rows as
 * absentees. classes, ids, date and the spinner's selection are shared state that params reads to
 * build every request. ids must stay in the same order as the list rows so saveAttendance can map
 * ticks to students. Subclasses override load and emptyText to reuse the screen.
 */
package cyvodor.webschool.New.Fragment

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.Volley_load
import cyvodor.webschool.utils.Volley_simpleapi

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONArray
import org.json.JSONObject

/**
 * Employee attendance: the employee picks one of the classes and a date (today or earlier), ticks
 * the absent students and saves. Std_attnd_details reuses the same screen to list the absentees.
 */
open class Students_list : Fragment() {
    /**
     * Formats both the date shown and the date sent, so a request carries a value such as
     * 2024-03-15.
     */
    val formatter = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Holds the chosen day; it starts as now and only the date picker changes it.
     */
    val date: Calendar = Calendar.getInstance()
    /**
     * Filled in the order the server returns, so entry i matches spinner position i.
     */
    var classes = ArrayList<JSONObject>()
    /**
     * Holds the student ids of the current list, with entry i for list row i.
     */
    var ids = ArrayList<String>()
    var spinner: Spinner? = null
    var listView: ListView? = null
    var empty: TextView? = null
    var save: View? = null
    open val emptyText = R.string.no_data_found

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_students_list, container, false)
        spinner = view.findViewById(R.id.classSpinner)
        listView = view.findViewById(R.id.listView)
        empty = view.findViewById(R.id.empty)
        empty?.setText(emptyText)
        save = view.findViewById(R.id.save)
        save?.setOnClickListener { saveAttendance() }
        val dateTV = view.findViewById<TextView>(R.id.dateTV)
        dateTV.text = formatter.format(date.time)
        dateTV.setOnClickListener {
            // DatePickerDialog months are 0-based like Calendar's, so year, month and day go
            // straight into date.
            val dialog = DatePickerDialog(requireContext(), DatePickerDialog.OnDateSetListener { _, year, month, day ->
                date.set(year, month, day)
                dateTV.text = formatter.format(date.time)
                load()
            }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
            // Days after today are disabled in the picker.
            dialog.datePicker.maxDate = System.currentTimeMillis()
            dialog.show()
        }
        // The first class is selected as soon as the list is set, which loads it.
        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                load()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        Volley_load(activity, this, "myclasses", params(), object : Volley_load.Contents {
            override fun returndata(result: JSONArray) {
                val names = ArrayList<String>()
                for (i in 0 until result.length()) {
                    classes.add(result.getJSONObject(i))
                    names.add(result.getJSONObject(i).getString("course") + " - " + result.getJSONObject(i).getString("batch"))
                }
                val adapter = ArrayAdapter(requireContext(), R.layout.spinner_item_lightblack, names)
                adapter.setDropDownViewResource(R.layout.spinner_drop_item)
                spinner?.adapter = adapter
            }
        })
        return view
    }

    /**
     * The username, and once a class is chosen its courseid, batchid and the date.
     */
    fun params(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["username"] = Wschool.sharedPreferences.getString("userid", "0") ?: ""
        // selectedItemPosition is -1 when nothing is selected, and getOrNull returns null for it.
        // So before the classes arrive, only the username is sent.
        val cls = classes.getOrNull(spinner?.selectedItemPosition ?: -1)
        if (cls != null) {
            map["courseid"] = cls.getString("courseid")
            map["batchid"] = cls.getString("batchid")
            map["date"] = formatter.format(date.time)
        }
        return map
    }

    open fun load() {
        Volley_load(activity, this, "classstudents", params(), object : Volley_load.Contents {
            override fun returndata(result: JSONArray) {
                // Cleared before refilling, so ids never holds rows from a previous class or date.
                ids.clear()
                val names = ArrayList<String>()
                for (i in 0 until result.length()) {
                    ids.add(result.getJSONObject(i).getString("studentid"))
                    names.add(result.getJSONObject(i).getString("st_rollno") + ". " + result.getJSONObject(i).getString("name"))
                }
                // A new adapter resets the ticks, so switching class or date starts with nobody
                // marked.
                listView?.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_multiple_choice, names)
                // Save appears only when there is at least one student to mark.
                save?.visibility = if (ids.size > 0) View.VISIBLE else View.GONE
                empty?.visibility = if (ids.size > 0) View.GONE else View.VISIBLE
            }
        })
    }

    /**
     * Posts the ticked students as the absent ones, e.g. sendarray [{"studentid":"12"}].
     */
    fun saveAttendance() {
        val absent = JSONArray()
        // Row i of the list maps to ids[i]. A row with no entry in the sparse array counts as
        // unticked.
        val checked = listView?.checkedItemPositions
        for (i in ids.indices) {
            if (checked?.get(i) == true) absent.put(JSONObject().put("studentid", ids[i]))
        }
        // params supplies the courseid, batchid and date of the current selection, so saving posts
        // for what is on screen.
        val map = params()
        map["sendarray"] = absent.toString()
        Volley_simpleapi(requireContext(), "saveattendance", map, object : Volley_simpleapi.Contents {
            override fun returndata(success: Boolean) {
                Toast.makeText(activity, resources.getString(if (success) R.string.success else R.string.requesst_failed), Toast.LENGTH_SHORT).show()
            }
        })
    }
}
