package cyvodor.webschool

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import cyvodor.webschool.New.Activity.EmployeeActivity
import cyvodor.webschool.New.Activity.StudentsActivity

/**
 * Launcher: opens the home of the stored session's login, or Login when there is none.
 */
class Splash_screen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val login = Wschool.sharedPreferences.getString("login", "")
        // Without logFLAG, Login opens whatever "login" holds. Any other login than employee, or a
        // guardian without a child, opens StudentsActivity.
        val home = if (!Wschool.sharedPreferences.getBoolean("logFLAG", false)) Login::class.java
        else if (login == "employee") EmployeeActivity::class.java
        // a guardian who has not chosen a child yet chooses one first
        else if (login == "guardian" && Wschool.sharedPreferences.getString("studentid", "").isNullOrEmpty()) Student_selection::class.java
        else StudentsActivity::class.java
        startActivity(Intent(this, home))
        // Finished so back from the home does not return here.
        finish()
    }
}
