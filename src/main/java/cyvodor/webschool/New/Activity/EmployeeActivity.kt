/*
 * Hosts four employee fragments (home, calendar, alerts, profile) in one container and switches
 * between them from the bottom navigation bar. A switch only hides the shown fragment and shows
 * the chosen one, so each keeps its views and state. active records which one is visible and must
 * match the fragment left showing, or the next switch hides the wrong one. onCreate also drops the
 * classroom menu entry and resets the shared Wschool.year list from stored preferences.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView

import cyvodor.webschool.New.Fragment.EmployeeAlert
import cyvodor.webschool.New.Fragment.EmployeeHome
import cyvodor.webschool.New.Fragment.EmployeeProfile
import cyvodor.webschool.New.Fragment.StudentCalendar
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper

class EmployeeActivity : AppCompatActivity() {

    private val fragmentManger=supportFragmentManager
    private var calendar = StudentCalendar()
    private var home = EmployeeHome()
    private var alert = EmployeeAlert()
    private var profile = EmployeeProfile()
    /**
     * Starts as home because home is the only fragment added without hide.
     */
    private var active: Fragment = home

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        // All four are added up front with tags "1"-"4"; only home stays visible, the others start
        // hidden. A recreated screen (e.g. rotated) already holds them again under those tags, so
        // they are taken back, with the one that was shown, instead of being added twice.
        if (savedInstanceState != null) {
            profile = fragmentManger.findFragmentByTag("4") as EmployeeProfile
            alert = fragmentManger.findFragmentByTag("3") as EmployeeAlert
            calendar = fragmentManger.findFragmentByTag("2") as StudentCalendar
            home = fragmentManger.findFragmentByTag("1") as EmployeeHome
            // Recomputed from the restored fragments, since the field itself starts at home again
            // after recreation.
            active = listOf(home, calendar, alert, profile).first { !it.isHidden }
        } else {
            fragmentManger.beginTransaction().add(R.id.nav_host_fragment,profile, "4").hide(profile).commit()
            fragmentManger.beginTransaction().add(R.id.nav_host_fragment,alert, "3").hide(alert).commit()
            fragmentManger.beginTransaction().add(R.id.nav_host_fragment,calendar, "2").hide(calendar).commit()
            fragmentManger.beginTransaction().add(R.id.nav_host_fragment,home, "1").commit()
        }

        // With the classroom entry gone, the listener below never receives that id.
        navView.menu.removeItem(R.id.navigation_class_room)

        // Cleared first so Wschool.year holds exactly two items, start year then end year, each
        // defaulting to "2020" when not stored.
        Wschool.year.clear()
        Wschool.year.add(Wschool.sharedPreferences.getString("start_yr","2020"))
        Wschool.year.add(Wschool.sharedPreferences.getString("end_yr","2020"))

    }

    /**
     * Each branch hides the current fragment, shows the chosen one in the same transaction,
     * updates active, and returns true to mark the item selected. Any other id returns false, and
     * the bar keeps its previous selection.
     */
    private  val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.getItemId()) {
            R.id.navigation_home -> {
                fragmentManger.beginTransaction().hide(active).show(home).commit()
                active=home
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_calendar -> {
                fragmentManger.beginTransaction().hide(active).show(calendar).commit()
               active=calendar
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_alerts -> {
                fragmentManger.beginTransaction().hide(active).show(alert).commit()
                active=alert
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_profile -> {
                fragmentManger.beginTransaction().hide(active).show(profile).commit()
                active=profile
                return@OnNavigationItemSelectedListener true
            }
        }
        false
    }


    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

}
