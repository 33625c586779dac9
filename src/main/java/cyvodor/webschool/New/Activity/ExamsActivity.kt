/*
 * Hosts two tabbed pages, the exam list and the results, in a ViewPager that its tab row is linked
 * to.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import cyvodor.webschool.New.Fragment.ExamList
import cyvodor.webschool.New.Fragment.ExamResult
import cyvodor.webschool.R
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.ViewPagerAdapter

class ExamsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exams)
        val toolbar: Toolbar = findViewById (R.id.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setupPager()


    }
    /**
     * Pages appear in the order they are added. The adapter is attached before setupWithViewPager
     * so the tab row is built from its pages, and fixed mode spreads both tabs across the width
     * without scrolling.
     */
    fun setupPager(){
        val adapter = ViewPagerAdapter(supportFragmentManager)

        adapter.addFragment(ExamList(), resources.getString(R.string.exam_list))
        adapter.addFragment(ExamResult(), resources.getString(R.string.results))
        findViewById<ViewPager>(R.id.viewPager)?.adapter = adapter
        findViewById<TabLayout>(R.id.tabs)?.tabMode = TabLayout.MODE_FIXED
        findViewById<TabLayout>(R.id.tabs)?.setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    /**
     * Passing the base context through LocaleHelper.onAttach means the tab title strings are
     * looked up through the context it returns.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
