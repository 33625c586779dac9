/*
 * Shows the user's library book records in three tabs. onCreate sets the toolbar, shows the
 * floating button that opens RequestBook, then calls issued_display. issued_display sends a
 * "bookissuedetails" request through Volley_load. Its callback turns each JSON entry into a
 * Details_POJO with a local status code, appends it to data, and then calls setupPager, which
 * splits data into the All, My book and Requested pages.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

import cyvodor.webschool.New.Fragment.LibraryList
import cyvodor.webschool.Pojo.Details_POJO
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.ViewPagerAdapter
import cyvodor.webschool.utils.Volley_load

import org.json.JSONArray
import org.json.JSONObject

class LibraryActivity : AppCompatActivity() {
    /**
     * Parsed book records, filled by the issued_display callback before setupPager reads them;
     * never cleared, so each response appends to what is already there.
     */
    var data: ArrayList<Details_POJO> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // toolbarTittle, fab and backButton are used without null checks, so this layout must
        // contain them; viewPager and tabs are checked in setupPager.
        setContentView(R.layout.activity_time_table)
        val toolbarTittle = findViewById<Montserrat_Medium>(R.id.toolbarTittle)
        toolbarTittle.text = resources.getString(R.string.library)
        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.visibility = View.VISIBLE
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { requestBook() }
        findViewById<AppCompatImageView>(R.id.backButton).setOnClickListener { onBackPressed() }
        issued_display()
    }

    fun requestBook() {
        startActivity(Intent(this, RequestBook::class.java))
    }

    /**
     * Builds three LibraryList pages in tab order All, My book, Requested; All gets the data list
     * itself, the others get filtered copies.
     */
    fun setupPager() {
        val manager = getSupportFragmentManager()
        val adapter = ViewPagerAdapter(manager)
        val allFragment = LibraryList()
        allFragment.data = data
        adapter.addFragment(allFragment, resources.getString(R.string.all))
        val myBookFragment = LibraryList()
        val myBooks = ArrayList<Details_POJO>()
        for (i in data.indices) {
            val pojo = data[i]
            // Keeps codes 1 (not returned) and 2 (returned), as set in issued_display.
            if (pojo.status == "1" || pojo.status == "2") {
                myBooks.add(pojo)
            }
        }
        myBookFragment.data = myBooks
        adapter.addFragment(myBookFragment, resources.getString(R.string.my_book))
        val requestedFragment = LibraryList()
        val requestedBooks = ArrayList<Details_POJO>()
        for (i in data.indices) {
            val pojo = data[i]
            // Keeps codes 3 (requested) and 5 (rejected); code 4 (accepted) shows only under All.
            if (pojo.status == "3" || pojo.status == "5") {
                requestedBooks.add(pojo)
            }
        }
        requestedFragment.data = requestedBooks
        adapter.addFragment(requestedFragment, resources.getString(R.string.requested))
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        if (viewPager != null) {
            viewPager.adapter = adapter
        }
        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        if (tabLayout != null) {
            tabLayout.tabMode = TabLayout.MODE_FIXED
        }
        val tabLayout1 = findViewById<TabLayout>(R.id.tabs)
        if (tabLayout1 != null) {
            // Links the tabs to the pager so they switch with the pages and take the adapter's
            // page titles.
            tabLayout1.setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        }
        findViewById<AppCompatImageView>(R.id.backButton).setOnClickListener { onBackPressed() }
    }

    private fun issued_display() {
        val map = HashMap<String, String>()
        // Missing preferences fall back to "0"; only guardian logins also send studentid.
        map["username"] = Wschool.sharedPreferences.getString("userid", "0") ?: ""
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0") ?: ""
        Volley_load(this, "bookissuedetails", map, object : Volley_load.Contents {
            override fun returndata(result: JSONArray) {
                // An empty array skips parsing but still calls setupPager, so all three tabs
                // appear with no entries.
                if (result.length() > 0) {
                    for (i in 0 until result.length()) {
                        // The try covers one entry: getString throws if a required key is missing,
                        // and only that entry is skipped while the rest are parsed.
                        try {
                            val c: JSONObject = result.getJSONObject(i)
                            val pojo = Details_POJO()
                            pojo.setBook_name(c.getString("bookname"))
                            pojo.isbn = c.getString("isbnno")
                            pojo.issu_date = c.getString("issudate")
                            pojo.req_date = c.getString("requesteddate")
                            pojo.setDue_date(c.getString("returndate"))
                            // Defaults to "0" when absent, which matches no case below, so this
                            // code sets no label or status, yet the entry is still added.
                            val bookStatus = c.optString("book_status", "0")
                            val status = c.getString("status")
                            // Map the server's book_status to the local status codes used by the tab filters
                            if (null != bookStatus) when (bookStatus) {
                                "1" -> {
                                    // Example: book_status "1" with status "notreturn" gives Not
                                    // returned and code 1; with any other status it gives Returned
                                    // and code 2.
                                    if (status == "notreturn") {
                                        pojo.setB_status("Not returned")
                                        pojo.status = "1"
                                    } else {
                                        pojo.setB_status("Returned")
                                        pojo.status = "2"
                                    }
                                }
                                "2" -> {
                                    pojo.setB_status("Requested")
                                    pojo.status = "3"
                                }
                                "3" -> {
                                    pojo.setB_status("Accepted")
                                    pojo.status = "4"
                                }
                                "4" -> {
                                    pojo.setB_status("Rejected")
                                    pojo.status = "5"
                                }
                            }
                            data.add(pojo)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    setupPager()
                } else setupPager()
            }
        })
    }

    /**
     * The base context goes through LocaleHelper.onAttach before it is attached, so resource
     * lookups use the wrapped context.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }
}
