/*
 * Hosts three alert pages (news, circulars, emails) in a swipeable pager with matching tabs. The
 * page fragments are fields, so they are built once per EmployeeAlert instance and added to a new
 * adapter each time the view is created.
 */
package cyvodor.webschool.New.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import cyvodor.webschool.R
import cyvodor.webschool.utils.ViewPagerAdapter

class EmployeeAlert : Fragment() {
    val news: AlertsNews = AlertsNews()
    val circular: AlertsCirculars = AlertsCirculars()
    val email: AlertsEmails = AlertsEmails()
    var adapter: ViewPagerAdapter? = null
    var tabs: TabLayout? = null
    var viewPager: ViewPager? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_employee_alert, container, false)
        tabs = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.viewPagerA)

        // The pages belong to this fragment's own manager, so they come back with its view.
        adapter = ViewPagerAdapter(childFragmentManager)
        adapter?.addFragment(news, resources.getString(R.string.news_feeds))
        adapter?.addFragment(circular, resources.getString(R.string.circulars))
        adapter?.addFragment(email, resources.getString(R.string.emails))

        viewPager?.adapter = adapter
        // With three pages, a limit of two keeps the other two pages alive whichever one is shown,
        // so switching tabs does not recreate them.
        viewPager?.offscreenPageLimit = 2
        // The tabs follow the pager's pages, and tapping a tab moves the pager to that page.
        tabs?.setupWithViewPager(viewPager)

        return view
    }
}
