/*
 * Signs a user in by posting the username and password to the "login" endpoint. On an sts of "1"
 * it saves the account and school details to shared preferences and may switch the API base
 * address. It then opens the home screen for the reply's login type. The reply is parsed here
 * directly, and any failure shows a toast while the user stays on this screen.
 */
package cyvodor.webschool

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import cyvodor.webschool.New.Activity.EmployeeActivity
import cyvodor.webschool.New.Activity.StudentsActivity
import cyvodor.webschool.utils.LocaleHelper

import org.json.JSONObject

/**
 * Signs in with "login"; the reply's fields sit beside sts rather than in rlt, so it is posted
 * directly instead of through Volley_load.
 */
class Login : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<Button>(R.id.login).setOnClickListener {
            val user = findViewById<EditText>(R.id.username).text.toString().trim()
            val pass = findViewById<EditText>(R.id.password).text.toString()
            // The username is trimmed but the password is sent exactly as typed, because spaces
            // may be part of it.
            if (user.isEmpty() || pass.isEmpty()) {
                Toast.makeText(this, resources.getString(R.string.enter_all_details), Toast.LENGTH_SHORT).show()
            } else {
                login(user, pass)
            }
        }
    }

    private fun login(user: String, pass: String) {
        val req = object : StringRequest(Request.Method.POST, Wschool.base_URL + "login", Response.Listener { response ->
            try {
                val obj = JSONObject(response)
                // Only an sts of "1" counts as success. A reply that is not JSON or has no sts
                // throws and is caught below.
                if (obj.getString("sts") == "1") {
                    val editor = Wschool.editor
                    editor.putString("userid", user)
                    editor.putBoolean("logFLAG", true)
                    for (key in arrayOf("login", "school_name", "school_logo", "school_website", "school_facebook", "school_youtube",
                            "school_twitter", "start_yr", "end_yr", "user_name", "user_email", "proflie_pic", "student_image", "studentid")) {
                        // optString stores an empty string for any key the reply leaves out, so
                        // every one of these preferences is written on each login.
                        editor.putString(key, obj.optString(key))
                    }
                    editor.putBoolean("foodorderbutton", obj.optBoolean("foodorderbutton"))
                    editor.putBoolean("pickupbutton", obj.optBoolean("pickupbutton"))
                    // Later calls go to the school's own API address.
                    val url = obj.optString("base_URL")
                    // The stored address and Wschool.base_URL are replaced only when the reply
                    // names one, so an empty value keeps the current address.
                    if (url.isNotEmpty()) {
                        editor.putString("base_URL", url)
                        Wschool.base_URL = url
                    }
                    // apply() writes in the background while the values are already visible in
                    // memory, so the next screen can read them at once.
                    editor.apply()
                    val login = obj.optString("login")
                    Wschool.employee_log = login == "employee"
                    Wschool.from_main = false
                    // "employee" goes to EmployeeActivity and "guardian" to Student_selection. Any
                    // other value, including a missing one, goes to StudentsActivity.
                    val home = if (login == "employee") EmployeeActivity::class.java
                    else if (login == "guardian") Student_selection::class.java
                    else StudentsActivity::class.java
                    startActivity(Intent(this, home))
                    // Finishing removes the login screen, so pressing back does not return to it.
                    finish()
                } else {
                    Toast.makeText(this, resources.getString(R.string.login_failed), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, resources.getString(R.string.error), Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener {
            // The error listener handles network and HTTP failures, which never reach the JSON
            // branch above.
            Toast.makeText(this, resources.getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show()
        }) {
            override fun getParams(): Map<String, String> {
                // Volley sends these as a form-encoded POST body.
                val params = HashMap<String, String>()
                params["username"] = user
                params["password"] = pass
                return params
            }
        }
        Volley.newRequestQueue(this).add(req)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
