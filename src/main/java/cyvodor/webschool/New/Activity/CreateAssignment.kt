/*
 * Lets an employee create an assignment. It loads the employee's classes into a spinner and takes
 * a due date from a date picker. On a tap of create it checks that every field is filled and posts
 * them to "createassignment". The classes list and the spinner share indexes, so the selected
 * position picks the class whose course and batch ids are sent. A successful post closes the
 * screen and a failed one shows a toast.
 */
package cyvodor.webschool.New.Activity

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Volley_load
import cyvodor.webschool.utils.Volley_simpleapi

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONArray
import org.json.JSONObject

/**
 * An employee sets an assignment for one of their classes. On success the screen closes and
 * Assignments, reloading on resume, shows it.
 */
class CreateAssignment : AppCompatActivity() {
    /**
     * Filled in the same order as the spinner's names, so a spinner position indexes the matching
     * class object.
     */
    var classes = ArrayList<JSONObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_assignment)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        val dateTV = findViewById<TextView>(R.id.dateTV)
        dateTV.setOnClickListener {
            val c = Calendar.getInstance()
            // The picker's month counts from 0, like Calendar, so c.set takes it unchanged. For
            // example, picking 5 March gives month 2, which is formatted as "2025-03-05" in the
            // chosen year.
            DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, month, day ->
                c.set(year, month, day)
                dateTV.text = SimpleDateFormat("yyyy-MM-dd").format(c.time)
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
        }

        val map = HashMap<String, String>()
        // The ?: "" only applies if getString returns null, since a missing key already gives the
        // "0" default.
        map["username"] = Wschool.sharedPreferences.getString("userid", "0") ?: ""
        // The classes arrive asynchronously. Until they do, the spinner is empty and create is
        // refused.
        Volley_load(this, "myclasses", map, object : Volley_load.Contents {
            override fun returndata(result: JSONArray) {
                val names = ArrayList<String>()
                for (i in 0 until result.length()) {
                    classes.add(result.getJSONObject(i))
                    names.add(result.getJSONObject(i).getString("course") + " - " + result.getJSONObject(i).getString("batch"))
                }
                val adap = ArrayAdapter(this@CreateAssignment, R.layout.spinner_item_lightblack, names)
                adap.setDropDownViewResource(R.layout.spinner_drop_item)
                findViewById<Spinner>(R.id.classSpinner).adapter = adap
            }
        })

        findViewById<Button>(R.id.create).setOnClickListener {
            // With no classes loaded, selectedItemPosition is -1 and getOrNull returns null, which
            // the check below reports as missing details.
            val cls = classes.getOrNull(findViewById<Spinner>(R.id.classSpinner).selectedItemPosition)
            val subject = findViewById<EditText>(R.id.subject).text.toString()
            val title = findViewById<EditText>(R.id.title).text.toString()
            val description = findViewById<EditText>(R.id.description).text.toString()
            val date = dateTV.text.toString()
            if (cls == null || subject.isEmpty() || title.isEmpty() || description.isEmpty() || date.isEmpty()) {
                Toast.makeText(this, resources.getString(R.string.enter_all_details), Toast.LENGTH_SHORT).show()
            } else {
                // The map that already holds username is reused, so a second tap overwrites the
                // same keys rather than adding new ones.
                map["courseid"] = cls.getString("courseid")
                map["batchid"] = cls.getString("batchid")
                map["subject"] = subject
                map["title"] = title
                map["description"] = description
                map["date"] = date
                Volley_simpleapi(this, "createassignment", map, object : Volley_simpleapi.Contents {
                    override fun returndata(success: Boolean) {
                        // On success the screen closes and the previous screen is left to show the
                        // new assignment.
                        if (success) finish()
                        else Toast.makeText(this@CreateAssignment, resources.getString(R.string.requesst_failed), Toast.LENGTH_SHORT).show()
                    }
                })
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
