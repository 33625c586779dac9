/*
 * Fetches the guardian's children from the mystudents call and adds one tappable row per child to
 * the students layout. Each row shows the name, the course and batch, and a circular photo when
 * there is one. Tapping a row stores that child's studentid and image in the shared preferences,
 * clears Wschool.from_main, and opens StudentsActivity in place of this screen. onBackPressed
 * reads from_main to decide whether to reopen StudentsActivity first.
 */
package cyvodor.webschool

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.squareup.picasso.Picasso

import cyvodor.webschool.New.Activity.StudentsActivity
import cyvodor.webschool.utils.CircleTransform
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Volley_load

import org.json.JSONArray

/**
 * Lists a guardian's children; the chosen one's id and photo are stored and StudentsActivity opens
 * for that child.
 */
class Student_selection : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_selection)
        val params = HashMap<String, String>()
        // Sends the stored userid as username, or "0" when none is stored.
        params["username"] = Wschool.sharedPreferences.getString("userid", "0")
        Volley_load(this, "mystudents", params, object : Volley_load.Contents {
            override fun returndata(arr: JSONArray) {
                val list = findViewById<LinearLayout>(R.id.students)
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    val row = layoutInflater.inflate(R.layout.student_sel_item, list, false)
                    // optString returns an empty string for a missing field, so a partial record
                    // still makes a row.
                    row.findViewById<TextView>(R.id.name).text = obj.optString("name")
                    row.findViewById<TextView>(R.id.course).text = obj.optString("course") + "-" + obj.optString("batch")
                    val image = obj.optString("student_image")
                    // Without an image URL the layout's own picture stays; a failed load shows the
                    // placeholder.
                    if (image.isNotEmpty()) {
                        Picasso.with(this@Student_selection).load(image).transform(CircleTransform())
                                .error(R.drawable.dummy).into(row.findViewById<ImageView>(R.id.pic))
                    }
                    row.setOnClickListener {
                        // apply puts both values in memory at once, so StudentsActivity can read
                        // them, and writes them to disk in the background.
                        Wschool.editor.putString("studentid", obj.optString("studentid"))
                        Wschool.editor.putString("student_image", image)
                        Wschool.editor.apply()
                        // Reset so the flag does not carry over once a child is chosen.
                        Wschool.from_main = false
                        startActivity(Intent(this@Student_selection, StudentsActivity::class.java))
                        finish()
                    }
                    list.addView(row)
                }
            }
        })
    }

    /**
     * Opened from a profile sheet's "switch student", which finished the home, so back reopens it.
     */
    override fun onBackPressed() {
        // When from_main is set, it is cleared and StudentsActivity is started before the default
        // back handling finishes this screen.
        if (Wschool.from_main) {
            Wschool.from_main = false
            startActivity(Intent(this, StudentsActivity::class.java))
        }
        super.onBackPressed()
    }

    /**
     * Wraps the base context in the stored language, so this screen's strings use it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
