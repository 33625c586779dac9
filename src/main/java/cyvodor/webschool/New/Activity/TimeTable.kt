/*
 * Fetches the user's weekly timetable with one POST request and shows it as seven day tabs.
 * onCreate wires the back button and starts showTimetable. That method shows a progress dialog,
 * posts the user id (plus a student id for guardians), and on a success status stores the "rlt"
 * object in timetableData before calling setupTabs. setupTabs builds one DayTimeTable per weekday,
 * and setValues fills each from timetableData, so timetableData must be set before setupTabs runs.
 * Any failure ends in a toast and no tabs are built.
 */
package cyvodor.webschool.New.Activity

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.tabs.TabLayout
import cyvodor.webschool.New.Fragment.DayTimeTable
import cyvodor.webschool.Pojo.Tymtabl_Pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.ViewPagerAdapter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TimeTable : AppCompatActivity() {

    /**
     * Holds the response's "rlt" object, keyed by English day names. It stays empty until a
     * successful response, and setValues on an empty object returns empty lists.
     */
    var timetableData = JSONObject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_table)
        findViewById<AppCompatImageView>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }
        showTimetable()
    }

    @Throws(JSONException::class)
    fun setupTabs() {
        val fragmentManager = supportFragmentManager
        val adapter = ViewPagerAdapter(fragmentManager)
        // Starting tab comes from the launching intent and defaults to 0. Because fragments are
        // added Monday first, index 0 is Monday and 6 is Sunday.
        val position = intent.getIntExtra("index", 0)

        // Fragments use fixed English day strings, which must match the JSON keys, while tab
        // titles come from localized string resources, so a translation never changes the lookup.
        val mon = DayTimeTable().apply {
            day = "Monday"
            data = setValues("Monday")
        }
        val tue = DayTimeTable().apply {
            day = "Tuesday"
            data = setValues("Tuesday")
        }
        val wed = DayTimeTable().apply {
            day = "Wednesday"
            data = setValues("Wednesday")
        }
        val thu = DayTimeTable().apply {
            day = "Thursday"
            data = setValues("Thursday")
        }
        val fri = DayTimeTable().apply {
            day = "Friday"
            data = setValues("Friday")
        }
        val sat = DayTimeTable().apply {
            day = "Saturday"
            data = setValues("Saturday")
        }
        val sun = DayTimeTable().apply {
            day = "Sunday"
            data = setValues("Sunday")
        }

        adapter.addFragment(mon, resources.getString(R.string.monday))
        adapter.addFragment(tue, resources.getString(R.string.tuesday))
        adapter.addFragment(wed, resources.getString(R.string.wednesday))
        adapter.addFragment(thu, resources.getString(R.string.thursday))
        adapter.addFragment(fri, resources.getString(R.string.friday))
        adapter.addFragment(sat, resources.getString(R.string.saturday))
        adapter.addFragment(sun, resources.getString(R.string.sunday))

        findViewById<ViewPager>(R.id.viewPager)?.adapter = adapter
        // A limit of 7 covers every page, so swiping never destroys and rebuilds a day fragment.
        findViewById<ViewPager>(R.id.viewPager)?.offscreenPageLimit = 7
        findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(position, true)
        findViewById<TabLayout>(R.id.tabs)?.setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    /**
     * Turns one day's JSON array into rows in array order, numbering each row from 1 (the third
     * entry gets code "3"). A missing day key yields an empty list. A missing field inside an
     * entry throws JSONException, which escapes setupTabs and is caught by the response listener,
     * showing the error toast.
     */
    @Throws(JSONException::class)
    fun setValues(day: String): ArrayList<Tymtabl_Pojo> {
        val subDetails = ArrayList<Tymtabl_Pojo>()
        val timeTableArray = timetableData.optJSONArray(day) ?: JSONArray()
        val length = timeTableArray.length()

        if (length > 0) {
            // Employees see the class they teach; other users see the teacher's name
            if (Wschool.employee_log) {
                for (i in 0 until length) {
                    val period = timeTableArray.getJSONObject(i)
                    val sub = Tymtabl_Pojo()
                    sub.code = "${i + 1}"
                    sub.sub_code = period.getString("sub_code")
                    sub.sub = period.getString("subject")
                    // For employees the staff slot holds course and batch joined by " - ", e.g.
                    // course "X" and batch "A" give "X - A".
                    sub.staff = "${period.getString("course")} - ${period.getString("batch")}"
                    sub.start_tym = period.getString("start_tym")
                    sub.end_tym = period.getString("end_tym")
                    subDetails.add(sub)
                }
            } else {
                for (i in 0 until length) {
                    val period = timeTableArray.getJSONObject(i)
                    val sub = Tymtabl_Pojo()
                    sub.code = "${i + 1}"
                    sub.sub_code = period.getString("sub_code")
                    sub.sub = period.getString("subject")
                    sub.staff = period.getString("employee")
                    sub.start_tym = period.getString("start_tym")
                    sub.end_tym = period.getString("end_tym")
                    subDetails.add(sub)
                }
            }
        }

        return subDetails
    }

    private fun showTimetable() {
        val params = HashMap<String, String>().apply {
            // A missing userid falls back to "0", and orEmpty turns a null result into an empty
            // string.
            put("username", Wschool.sharedPreferences.getString("userid", "0").orEmpty())
            // A studentid is added only when the stored login value is exactly "guardian".
            if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
                put("studentid", Wschool.sharedPreferences.getString("studentid", "0").orEmpty())
            }
            // The day value is sent wrapped in quotes. The response is still read for all seven
            // weekday keys, whatever this value says.
            put("day", "\"Monday\"")
        }

        val url = "${Wschool.base_URL}viewtimetabledaywise"
        // The dialog is shown before the request is queued, and both listeners dismiss it first,
        // so it closes on success and on failure alike.
        val dialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.progressdialog)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }

        val stringRequest = object : StringRequest(
            Request.Method.POST,
            url,
            Response.Listener { response ->
                dialog.dismiss()
                try {
                    val obj = JSONObject(response)
                    // Only "sts" equal to "1" counts as success. getString throws if "sts" or
                    // "rlt" is absent, and the catch below handles that.
                    if (obj.getString("sts") == "1") {
                        timetableData = obj.getJSONObject("rlt")
                        setupTabs()
                    } else {
                        Toast.makeText(this@TimeTable, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this@TimeTable, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
                }
            },
            Response.ErrorListener { error ->
                dialog.dismiss()
                // Timeouts and missing connections get the network message; every other Volley
                // error gets the generic one.
                if (error is TimeoutError || error is NoConnectionError) {
                    Toast.makeText(this@TimeTable, resources.getString(R.string.network_not_connected), Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this@TimeTable, resources.getString(R.string.error), Toast.LENGTH_LONG).show()
                }
            }
        ) {
            // The map built above becomes the form body of the POST.
            override fun getParams(): MutableMap<String, String> = params
        }.apply {
            // Caching is off, so each opening of the screen fetches fresh data.
            setShouldCache(false)
        }

        // A new request queue is created on each call.
        Volley.newRequestQueue(this).add(stringRequest)
    }

    /**
     * The context returned by LocaleHelper becomes the base, so this activity resolves its
     * resources through it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
