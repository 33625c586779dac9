/*
 * Shows attendance as two swipeable pages, a students list and an absentees list, on the
 * time-table layout, whose toolbar title is replaced with the attendance string. Both fragments
 * are registered with ViewPagerAdapter before it is attached to the pager. The tab strip is then
 * linked to that pager, so tapping a tab and swiping a page stay in step.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import cyvodor.webschool.New.Fragment.Std_attnd_details
import cyvodor.webschool.New.Fragment.Students_list
import cyvodor.webschool.R
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.ViewPagerAdapter

class EmployeeAttendance : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_table)

        val adapter = ViewPagerAdapter(supportFragmentManager)

        val  students_list=Students_list()
        val  absent =Std_attnd_details()

        findViewById<Montserrat_Medium>(R.id.toolbarTittle).setText(resources.getString(R.string.attendance))

        adapter.addFragment(students_list,resources.getString(R.string.students_list))
        adapter.addFragment(absent,resources.getString(R.string.absentees_list))


        findViewById<ViewPager?>(R.id.viewPager)?.adapter = adapter
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs never
        // rebuilds either list.
        findViewById<ViewPager?>(R.id.viewPager)?.offscreenPageLimit= 2
        // Linked after the adapter is set, so the tabs are built from pages already registered.
        findViewById<TabLayout>(R.id.tabs)?.setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

        findViewById<AppCompatImageView>(R.id.backButton).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
               onBackPressed()
            }
        })



    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
