/*
 * Lists a guardian's children with their pickup status. Tapping a row posts a pickup request for
 * that child and then reloads the statuses. loadStatus() rebuilds data from "pickupstatus" and
 * hands it to the adapter. params() supplies the user, and for a guardian the selected child, to
 * both calls.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvodor.webschool.New.Adaptor.StudentPickupAdap
import cyvodor.webschool.Pojo.Std_selpojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Volley_load
import cyvodor.webschool.utils.Volley_simpleapi

import org.json.JSONArray

/**
 * A guardian's children with their pickup status; tapping a status requests the pickup and reloads.
 */
class StudentPickup : AppCompatActivity() {
    /**
     * Replaced with a new list on each load, and the click listener reads this property, so a
     * tapped position indexes the latest list.
     */
    var data = ArrayList<Std_selpojo>()
    var adap: StudentPickupAdap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_pickup)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adap = StudentPickupAdap(this, data, object : StudentPickupAdap.onitemclicklistner {
            override fun onItemClick(position: Int) {
                // data here is the activity property, not the list captured when the adapter was
                // built, so it matches what notifychange last showed.
                requestPickup(data[position].id)
            }
        })
        recyclerView.adapter = adap
        loadStatus()
    }

    /**
     * Returns a new map on each call, so requestPickup can change its copy without affecting later
     * loads.
     */
    fun params(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["username"] = Wschool.sharedPreferences.getString("userid", "0") ?: ""
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0") ?: ""
        }
        return map
    }

    private fun loadStatus() {
        Volley_load(this, "pickupstatus", params(), object : Volley_load.Contents {
            override fun returndata(result: JSONArray) {
                // A new list is built instead of clearing the old one, and notifychange passes it
                // to the adapter.
                data = ArrayList()
                for (i in 0 until result.length()) {
                    val ob = result.getJSONObject(i)
                    val pojo = Std_selpojo()
                    pojo.id = ob.getString("studentid")
                    pojo.name = ob.getString("name")
                    pojo.course = ob.getString("course")
                    pojo.batch = ob.getString("batch")
                    pojo.img_url = ob.optString("student_image")
                    pojo.status = ob.getString("status")
                    data.add(pojo)
                }
                // An empty reply still reaches notifychange, which empties the shown list, and the
                // toast explains why it is blank.
                if (data.size == 0) Toast.makeText(this@StudentPickup, resources.getString(R.string.no_data_found), Toast.LENGTH_SHORT).show()
                adap?.notifychange(data)
            }
        })
    }

    /**
     * Asks for the child's pickup; the reload then shows its new status (or clears the row's
     * spinner after a failure).
     */
    private fun requestPickup(studentid: String) {
        val map = params()
        // The tapped child replaces any studentid params() put in, so the request is for that
        // row's child and not the guardian's selected child.
        map["studentid"] = studentid
        Volley_simpleapi(this, "requestpickup", map, object : Volley_simpleapi.Contents {
            override fun returndata(success: Boolean) {
                if (!success) Toast.makeText(this@StudentPickup, resources.getString(R.string.requesst_failed), Toast.LENGTH_SHORT).show()
                // The statuses are reloaded whether or not the request succeeded, so each row
                // shows the server's current state.
                loadStatus()
            }
        })
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
