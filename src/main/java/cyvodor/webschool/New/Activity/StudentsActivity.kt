package cyvodor.webschool.New.Activity

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView

import cyvodor.webschool.New.Fragment.StudentAlert
import cyvodor.webschool.New.Fragment.StudentCalendar
import cyvodor.webschool.New.Fragment.StudentClassroom
import cyvodor.webschool.New.Fragment.StudentHome
import cyvodor.webschool.New.Fragment.StudentProfile
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper

/**
 * Home screen for students and guardians with five bottom tabs whose fragments stay alive and are
 * switched by hide/show, as EmployeeActivity does for employees.
 */
class StudentsActivity : AppCompatActivity() {

    private val fragmentManger = supportFragmentManager
    private var home = StudentHome()
    private var calendar = StudentCalendar()
    private var classroom = StudentClassroom()
    private var alert = StudentAlert()
    private var profile = StudentProfile()
    /**
     * The visible tab, hidden on the next switch.
     */
    private var active: Fragment = home

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // The calendars read the academic years, so they are set before the fragments are added.
        Wschool.year.clear()
        // Missing years default to "2020".
        Wschool.year.add(Wschool.sharedPreferences.getString("start_yr", "2020"))
        Wschool.year.add(Wschool.sharedPreferences.getString("end_yr", "2020"))

        findViewById<BottomNavigationView>(R.id.nav_view).setOnNavigationItemSelectedListener { item ->
            val next = when (item.itemId) {
                R.id.navigation_home -> home
                R.id.navigation_calendar -> calendar
                R.id.navigation_class_room -> classroom
                R.id.navigation_alerts -> alert
                R.id.navigation_profile -> profile
                else -> return@setOnNavigationItemSelectedListener false
            }
            // Only hidden and shown, so each tab keeps its views and loaded data between switches.
            fragmentManger.beginTransaction().hide(active).show(next).commit()
            active = next
            true
        }

        // A recreated screen (e.g. rotated) already holds the five again under their tags, so they
        // are taken back, with the one that was shown, instead of being added twice.
        if (savedInstanceState != null) {
            profile = fragmentManger.findFragmentByTag("5") as StudentProfile
            alert = fragmentManger.findFragmentByTag("4") as StudentAlert
            classroom = fragmentManger.findFragmentByTag("3") as StudentClassroom
            calendar = fragmentManger.findFragmentByTag("2") as StudentCalendar
            home = fragmentManger.findFragmentByTag("1") as StudentHome
            // The tab shown before recreation. first throws if all five are hidden.
            active = listOf(home, calendar, classroom, alert, profile).first { !it.isHidden }
        } else {
            // The tags "1" to "5" must match the lookups above. Four are added hidden, and home is
            // added last and left shown.
            fragmentManger.beginTransaction().add(R.id.nav_host_fragment, profile, "5").hide(profile).commit()
            fragmentManger.beginTransaction().add(R.id.nav_host_fragment, alert, "4").hide(alert).commit()
            fragmentManger.beginTransaction().add(R.id.nav_host_fragment, classroom, "3").hide(classroom).commit()
            fragmentManger.beginTransaction().add(R.id.nav_host_fragment, calendar, "2").hide(calendar).commit()
            fragmentManger.beginTransaction().add(R.id.nav_host_fragment, home, "1").commit()
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
