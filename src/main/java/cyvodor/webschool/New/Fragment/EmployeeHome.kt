/*
 * Builds an employee home screen: it inflates a layout, points each dashboard card at its own
 * activity, fills the header and social icons from values in Wschool.sharedPreferences, and loads
 * a short news list. onCreateView does all of the view wiring, then calls show_newsfeed.
 * show_newsfeed empties the shared data list, sends a request through Volley_load and, in the
 * callback, parses the returned array into Newsfd_POJO entries before attaching an adapter. Taps
 * on the social icons go through openWeb, which passes the stored address to any app that handles
 * ACTION_VIEW.
 */
package cyvodor.webschool.New.Fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import cyvodor.webschool.New.Activity.Assignments
import cyvodor.webschool.New.Activity.AttendanceActivity
import cyvodor.webschool.New.Activity.EmployeeAttendance
import cyvodor.webschool.New.Activity.EventsActivity
import cyvodor.webschool.New.Activity.GoLiveActivity
import cyvodor.webschool.New.Activity.NewsFeedDetails
import cyvodor.webschool.New.Activity.SimpleWebViewActivity
import cyvodor.webschool.New.Activity.TimeTable
import cyvodor.webschool.New.Activity.Transportation
import cyvodor.webschool.New.Adaptor.Newsfeed_Adp
import cyvodor.webschool.Pojo.Newsfd_POJO
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.CircleTransform
import cyvodor.webschool.utils.Volley_load

import org.json.JSONArray

import java.util.ArrayList
import java.util.HashMap

/**
 * The view references are nullable fields set in onCreateView, so they stay null until the layout
 * has been inflated.
 */
class EmployeeHome : Fragment() {
    private var timetableCV: CardView? = null
    private var eventsCV: CardView? = null
    private var assigmnentsCV: CardView? = null
    private var attendanceCV: CardView? = null
    private var leaveCV: CardView? = null
    private var transportationCV: CardView? = null
    private var erpLoginCV: CardView? = null
    private var liveClassCV: CardView? = null

    private var schoolLogo: ImageView? = null
    private var schoolName: TextView? = null
    private var website: ImageView? = null
    private var youtube: ImageView? = null
    private var twitter: ImageView? = null
    private var facebook: ImageView? = null
    /**
     * Holds the parsed news entries. show_newsfeed clears it at the start of each load, and the
     * request callback fills it before the list is passed to Newsfeed_Adp.
     */
    var data: ArrayList<Newsfd_POJO> = ArrayList()
    private var newsRv: RecyclerView? = null
    private var recentNews: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.fragment_employee_home, container, false)
        // Every lookup must come before the listeners below. If an id is absent from
        // fragment_employee_home, the field stays null and the ?. calls skip that view without
        // error.
        newsRv = view.findViewById(R.id.newsRV)
        recentNews = view.findViewById(R.id.recentNews)
        attendanceCV = view.findViewById(R.id.attendanceCV)
        timetableCV = view.findViewById(R.id.timetableCV)
        leaveCV = view.findViewById(R.id.leaveCV)
        assigmnentsCV = view.findViewById(R.id.assignmentCV)
        eventsCV = view.findViewById(R.id.eventsCV)
        transportationCV = view.findViewById(R.id.transportationCV)
        erpLoginCV = view.findViewById(R.id.erpLoginCV)
        schoolLogo = view.findViewById(R.id.school_logo)
        schoolName = view.findViewById(R.id.schoolName)
        website = view.findViewById(R.id.website)
        youtube = view.findViewById(R.id.youtube)
        twitter = view.findViewById(R.id.twitter)
        facebook = view.findViewById(R.id.facebook)
        liveClassCV = view.findViewById(R.id.liveClassCV)

        attendanceCV?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(getActivity(), EmployeeAttendance::class.java)
                startActivity(intent)

            }
        })
        timetableCV?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(getActivity(), TimeTable::class.java)
                startActivity(intent)

            }
        })
        transportationCV?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(getActivity(), Transportation::class.java)
                startActivity(intent)

            }
        })
        eventsCV?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(getActivity(), EventsActivity::class.java)
                startActivity(intent)

            }
        })
        // The leave card opens AttendanceActivity, while the attendance card above opens
        // EmployeeAttendance.
        leaveCV?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(getActivity(), AttendanceActivity::class.java)
                startActivity(intent)

            }
        })
        assigmnentsCV?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(getActivity(), Assignments::class.java)
                startActivity(intent)

            }
        })

        erpLoginCV?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // "loginapp" is appended with no separator, so the stored base must end in a
                // slash. A base of "/api/" gives "/api/loginapp". A missing key gives just
                // "loginapp".
                val base_url = Wschool.sharedPreferences.getString("base_URL", "");
                var intent = Intent(getActivity(), SimpleWebViewActivity::class.java)
                intent.putExtra("url", base_url + "loginapp");
                intent.putExtra("request", "POST")
                startActivity(intent)

            }
        })

        liveClassCV?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(getActivity(), GoLiveActivity::class.java)
                startActivity(intent)
            }
        })
        // The horizontal layout manager is set before show_newsfeed, so the adapter attached in
        // the callback lays its items out side by side.
        newsRv?.layoutManager = LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false)

        show_newsfeed()


        // The logo request is made only for a non-empty stored value. If the load fails, Picasso
        // shows R.drawable.dummy in its place.
        val school_logo = Wschool.sharedPreferences.getString("school_logo", "")
        if (!school_logo.isNullOrEmpty()) {
            Picasso.with(context).load(school_logo).transform(CircleTransform()).error(R.drawable.dummy).into(schoolLogo)

        }
        schoolName?.setText(Wschool.sharedPreferences.getString("school_name", ""))

        // The address is read once, and the click lambda captures that value. A later change to
        // the preference takes effect only when the view is created again. The icon is hidden when
        // the value equals "", while its listener stays attached.
        val facebookURL = Wschool.sharedPreferences.getString("school_facebook", "")
        facebook?.setOnClickListener {
            facebookURL?.let { openWeb(it) }
        }
        if (facebookURL.equals(""))
            facebook?.visibility = View.GONE;

        // Follows the same read, capture and hide-on-empty pattern as the Facebook icon. The
        // Twitter and website icons below work the same way.
        val youtubeURL = Wschool.sharedPreferences.getString("school_youtube", "")
        youtube?.setOnClickListener {
            youtubeURL?.let { openWeb(it) }
        }
        if (youtubeURL.equals(""))
            youtube?.visibility = View.GONE;

        val twitterURL = Wschool.sharedPreferences.getString("school_twitter", "")
        twitter?.setOnClickListener {
            twitterURL?.let { openWeb(it) }
        }
        if (twitterURL.equals(""))
            twitter?.visibility = View.GONE;

        val websiteURL = Wschool.sharedPreferences.getString("school_website", "")
        website?.setOnClickListener {
            websiteURL?.let { openWeb(it) }
        }
        if (websiteURL.equals(""))
            website?.visibility = View.GONE;

        return view

    }
    /**
     * Uri.parse does no validation, so any stored text is sent as the intent data. context!!
     * throws if the fragment is not attached. Only ActivityNotFoundException is caught, and it
     * shows R.string.error as a toast.
     */
    fun openWeb(url: String) {
        val openURL = Intent(Intent.ACTION_VIEW)
        openURL.data = Uri.parse(url)
        try {
            ContextCompat.startActivity(context!!, openURL, null)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show()
        }
    }

    private fun show_newsfeed() {
        // Clearing first means a repeated call does not add a second copy of each entry to the
        // list.
        data.clear()
        var params = HashMap<String, String>()
        // The default "0" covers a missing key. The !! only fails if getString itself returns
        // null.
        params["username"] = Wschool.sharedPreferences.getString("userid", "0")!!
        // studentid is sent only when the stored login value equals "guardian". Any other login
        // value sends just username and limit.
        if (Wschool.sharedPreferences.getString("login", "0").equals("guardian"))
            params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")!!
        params["limit"] = "4"

        // Volley_load receives the hosting activity, this fragment, the "newsfeeds" name and the
        // params. The parsed result arrives through returndata.
        Volley_load(activity, this, "newsfeeds", params, object : Volley_load.Contents {
            override fun returndata(jArr: JSONArray) {
                // An empty array hides both the list and its heading. A non-empty array leaves the
                // heading visible.
                if (jArr.length() > 0) {
                    for (i in 0 until jArr.length()) {
                        // Each item has its own try block, so a missing key in one object skips
                        // only that entry. For example, three objects where the second lacks
                        // "newsfeeds_image" give two entries.
                        try {
                            var pojo = Newsfd_POJO()

                            var jsonObject = jArr.getJSONObject(i);
                            pojo.id = jsonObject.getString("newsfeedsid")
                            pojo.title = jsonObject.getString("newsfeeds_title")
                            pojo.descrp = jsonObject.getString("newsfeeds_description")
                            pojo.img_url = jsonObject.getString("newsfeeds_image")
                            pojo.date = jsonObject.getString("newsfeeds_date")
                            // Entries are appended to the list, which is cleared when the load
                            // starts.
                            data.add(pojo)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // The adapter is built once, after the loop, with every entry that parsed. If
                    // no entry parsed, an empty adapter is set and the list stays visible. A tap
                    // sends the entry's id and title to NewsFeedDetails as "news_id" and "title".
                    newsRv?.adapter = Newsfeed_Adp(data, object : Newsfeed_Adp.Onitemclicklistner {
                        override fun onItemClick(pojo: Newsfd_POJO) {
                            val intent = Intent(activity, NewsFeedDetails::class.java)
                            intent.putExtra("news_id", pojo.id)
                            intent.putExtra("title", pojo.title)
                            startActivity(intent)
                        }
                    }, true)
                } else {
                    // Hiding recentNews along with the list keeps the heading from showing over an
                    // empty area.
                    newsRv?.visibility = View.GONE
                    recentNews?.visibility = View.GONE
                }


            }
        });
    }
}
