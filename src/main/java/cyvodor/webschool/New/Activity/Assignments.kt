/*
 * Shows the signed-in user's assignments in a list and opens a details screen or the create screen
 * from it. Each onResume clears the shared data list and calls Volley_load with "viewassignment",
 * sending the stored userid and, for guardians, the student id. The callback parses each JSON row
 * into an Assignmnt_Pojo, appends it to data and binds a fresh Assignmt_adap. Taps index into that
 * same data list, so list rows and data positions must stay aligned.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.floatingactionbutton.FloatingActionButton

import cyvodor.webschool.New.Adaptor.Assignmt_adap
import cyvodor.webschool.Pojo.Assignmnt_Pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Volley_load

import org.json.JSONArray

class Assignments : AppCompatActivity() {
    /**
     * Shared by the click handler, the loader and the adapter, and filled only in the network
     * callback.
     */
    var data = ArrayList<Assignmnt_Pojo>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assignments)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        var fab: FloatingActionButton
        // Only a stored login of "employee" makes the create button visible. With nothing stored,
        // the default "0" matches no role.
        if (Wschool.Companion.sharedPreferences!!.getString("login", "0") == "employee") {
            fab = findViewById(R.id.fab)
            fab.setVisibility(View.VISIBLE)
        }
        val listView: ListView = findViewById(R.id.listView)
        listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes data directly, which works because the adapter was built over
                // this same list.
                val assignment: Assignmnt_Pojo = data.get(position)
                val assignmnt_details = Intent(this@Assignments, AssignmentDetails::class.java)
                assignmnt_details.putExtra("title", assignment.getTitle())
                assignmnt_details.putExtra("link", assignment.getLink())
                assignmnt_details.putExtra("desc", assignment.getDescrp())
                assignmnt_details.putExtra("date", assignment.getDate())
                assignmnt_details.putExtra("filename", assignment.getFilename())
                assignmnt_details.putExtra("subject", assignment.getSubj_code())
                startActivity(assignmnt_details)
            }
        })
        fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val create = Intent(this@Assignments, CreateAssignment::class.java)
                startActivity(create)
            }
        })
    }

    /**
     * Reloading on every resume, not just in onCreate, lets an assignment added in
     * CreateAssignment appear on return.
     */
    override fun onResume() {
        super.onResume()
        assgnmnt_display()
    }

    private fun assgnmnt_display() {
        // Clearing first keeps each resume from appending duplicate rows to the earlier load; the
        // shown adapter reads the same list, so it is told, and shows no stale rows meanwhile.
        data.clear()
        (findViewById<ListView>(R.id.listView).adapter as? Assignmt_adap)?.notifyDataSetChanged()
        val params: MutableMap<String, String> = HashMap()
        // The stored userid is sent as username, and the "0" default goes out if nothing is
        // stored. The !! on sharedPreferences throws if it was never set.
        params.put("username", Wschool.Companion.sharedPreferences!!.getString("userid", "0")!!)
        // Guardians also send the stored studentid, while any other login sends only username.
        if (Wschool.Companion.sharedPreferences!!.getString("login", "0") == "guardian") {
            params.put("studentid", Wschool.Companion.sharedPreferences!!.getString("studentid", "0")!!)
        }
        Volley_load(this@Assignments, "viewassignment", params, object : Volley_load.Contents {
            override fun returndata(result: JSONArray) {
                val arraySize = result.length()
                if (arraySize > 0) {
                    for (i in 0 until arraySize) {
                        // Each row has its own try, because getString throws when a required key
                        // is absent. That row is skipped and the rest still load.
                        try {
                            val jsonObj = result.getJSONObject(i)
                            val assign_set = Assignmnt_Pojo()
                            assign_set.setTitle(jsonObj.getString("assignment_title"))
                            assign_set.setDescrp(jsonObj.getString("assignment_description"))
                            assign_set.setDate(jsonObj.getString("assignment_dateofsubmission"))
                            assign_set.setSubj_code(jsonObj.getString("subject"))
                            // A missing attachment becomes "NIL", while filename uses optString
                            // with no fallback given.
                            assign_set.setLink(jsonObj.optString("attachment", "NIL"))
                            assign_set.setFilename(jsonObj.optString("filename"))
                            data.add(assign_set)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // A new adapter is built on each load. An empty result shows a toast and
                    // leaves the cleared, empty list shown.
                    val listView: ListView = findViewById<ListView>(R.id.listView)
                    val adap = Assignmt_adap(this@Assignments, data)
                    listView.setAdapter(adap)
                } else Toast.makeText(this@Assignments, resources.getString(R.string.no_assignment), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * This runs before onCreate, so the context from LocaleHelper.onAttach is in place before any
     * layout or string resource is loaded.
     */
    protected override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
