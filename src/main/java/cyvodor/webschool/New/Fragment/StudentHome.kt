/*
 * The student home screen is a fragment that inflates its layout, wires each menu card to its
 * activity, and reads school details and feature flags from Wschool.sharedPreferences. It fetches
 * up to four news items through Volley_load into a horizontal list. Lunch orders go to the server
 * as a POST through Volley. A bottom sheet offers switching student, switching language and
 * logging out. In onCreateView the click listeners are attached first and visibility is settled
 * afterwards, so the later flag checks override any earlier visibility changes.
 */
package cyvodor.webschool.New.Fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.picasso.Picasso

import cyvodor.webschool.Adapter.SpinnerAdapter
import cyvodor.webschool.Login
import cyvodor.webschool.New.Activity.Assignments
import cyvodor.webschool.New.Activity.AttendanceActivity
import cyvodor.webschool.New.Activity.EventsActivity
import cyvodor.webschool.New.Activity.ExamsActivity
import cyvodor.webschool.New.Activity.FeesActivity
import cyvodor.webschool.New.Activity.LibraryActivity
import cyvodor.webschool.New.Activity.NewsFeedDetails
import cyvodor.webschool.New.Activity.SimpleWebViewActivity
import cyvodor.webschool.New.Activity.StudentPickup
import cyvodor.webschool.New.Activity.StudentsActivity
import cyvodor.webschool.New.Activity.TimeTable
import cyvodor.webschool.New.Activity.Transportation
import cyvodor.webschool.New.Adaptor.Newsfeed_Adp
import cyvodor.webschool.Pojo.Newsfd_POJO
import cyvodor.webschool.R
import cyvodor.webschool.Student_selection
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.CircleTransform
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.PreferenceUtils
import cyvodor.webschool.utils.Volley_load

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every view field is null until onCreateView binds it, so each access goes through a safe call.
 */
class StudentHome : Fragment() {

    internal var newsRv: RecyclerView? = null
    internal var recentNews: TextView? = null
    /**
     * Backs the news adapter. show_newsfeed empties it at the start of each load, and the response
     * handler then refills it.
     */
    var data: ArrayList<Newsfd_POJO> = ArrayList();
    private var profileImage: ImageView? = null
    private var schoolLogo: ImageView? = null
    private var schoolName: TextView? = null
    private var website: ImageView? = null
    private var youtube: ImageView? = null
    private var twitter: ImageView? = null
    private var facebook: ImageView? = null



    /**
     * These cards open an external sign-in page, the ERP login and the lunch order prompt.
     */
    private var geniusLoginCV: CardView? = null
    private var erpLoginCV: CardView? = null
    private var orderFoodCV: CardView? = null

    /**
     * Holds the spinner index last chosen in the language dialog, which the OK button reads. Index
     * 0 maps to "en", 1 to "ar" and 2 to "fr". The value is kept on the fragment, so it carries
     * over into the next time the dialog opens.
     */
    var position_value = 0

    private var eventsCV: CardView? = null
    private var examsCV: CardView? = null
    private var attendanceCV: CardView? = null

    private var assignmentsCV: CardView? = null
    private var feesCV: CardView? = null

    private var transportationCV: CardView? = null

    private var timetableCV: CardView? = null

    private var pickupCV: CardView? = null

    private var libraryCV: CardView? = null


    /**
     * Binds the views, attaches the listeners, starts the news load, then applies visibility from
     * stored preferences before returning the view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_student_home, container, false)

        newsRv = view.findViewById(R.id.newsRV)
        recentNews = view.findViewById(R.id.recentNews)

        attendanceCV = view.findViewById(R.id.attendanceCV)
        timetableCV = view.findViewById(R.id.timetableCV)
        examsCV = view.findViewById(R.id.examsCV)
        assignmentsCV = view.findViewById(R.id.assignmentCV)
        libraryCV = view.findViewById(R.id.libraryCV)
        eventsCV = view.findViewById(R.id.eventsCV)
        transportationCV = view.findViewById(R.id.transportationCV)
        feesCV = view.findViewById(R.id.feesCV)
        orderFoodCV = view.findViewById(R.id.orderFoodCV)
        geniusLoginCV = view.findViewById(R.id.geniusLoginCV)
        erpLoginCV = view.findViewById(R.id.erpLoginCV)
        profileImage = view.findViewById(R.id.studentPic)
        pickupCV = view.findViewById(R.id.pickupCV)
        schoolLogo = view.findViewById(R.id.school_logo)
        schoolName = view.findViewById(R.id.schoolName)
        website = view.findViewById(R.id.website)
        youtube = view.findViewById(R.id.youtube)
        twitter = view.findViewById(R.id.twitter)
        facebook = view.findViewById(R.id.facebook)

        // These cards start their activity with no extras; the target screens get everything else
        // on their own.
        pickupCV?.setOnClickListener {
            val intent = Intent(activity, StudentPickup::class.java)
            startActivity(intent)
        }
        timetableCV?.setOnClickListener {
            val intent = Intent(activity, TimeTable::class.java)
            startActivity(intent)
        }

        feesCV?.setOnClickListener {
            val intent = Intent(activity, FeesActivity::class.java)
            startActivity(intent)
        }

        // Opens SimpleWebViewActivity on a fixed external sign-in address, passed under the "url"
        // extra.
        geniusLoginCV?.setOnClickListener {
            val intent = Intent(activity, SimpleWebViewActivity::class.java)
            intent.putExtra("url", "https://student.geniusteacher.in/student/signin")
            startActivity(intent)
        }

        transportationCV?.setOnClickListener {
            val intent = Intent(activity, Transportation::class.java)
            startActivity(intent)
        }
        eventsCV?.setOnClickListener {
            val intent = Intent(activity, EventsActivity::class.java)
            startActivity(intent)
        }
        attendanceCV?.setOnClickListener {
            val intent = Intent(activity, AttendanceActivity::class.java)
            startActivity(intent)
        }

        assignmentsCV?.setOnClickListener {
            val intent = Intent(activity, Assignments::class.java)
            startActivity(intent)
        }
        libraryCV?.setOnClickListener {
            val intent = Intent(activity, LibraryActivity::class.java)
            startActivity(intent)
        }
        examsCV?.setOnClickListener {
            val intent = Intent(activity, ExamsActivity::class.java)
            startActivity(intent)
        }

        // The address is the stored base_URL with "loginapp" appended as is, so the stored value
        // must already end with a path separator. The "request" extra asks the web view to load it
        // as a POST.
        erpLoginCV?.setOnClickListener {
            val baseURL: String? = Wschool.sharedPreferences.getString("base_URL", "")
            val intent = Intent(activity, SimpleWebViewActivity::class.java)
            intent.putExtra("url", baseURL+"loginapp")
            intent.putExtra("request", "POST")
            startActivity(intent)
        }

        // The date sent with the order is today's date in yyyy-MM-dd. For example, day 5 of month
        // 3 becomes "…-03-05" with zero padding.
        orderFoodCV?.setOnClickListener {
            val c = Calendar.getInstance()
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val today = sdf.format(c.time) // System's Current time

            // A Yes answer passes the confirmation dialog to orderLunch so it can be dismissed
            // when the server answers. A No answer cancels the dialog through the shared
            // CancelClickListener.
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(resources.getString(R.string.order_confirm))
            builder.setCancelable(true)

            builder.setPositiveButton(resources.getString(R.string.yes)){
                    dialog, which->
                orderLunch(dialog, today)
            }

            builder.setNegativeButton(resources.getString(R.string.no), CancelClickListener)

            val alert = builder.create()
            alert.show()
        }

        // The layout manager is set before the load, so the adapter attached later in the callback
        // lays the items out horizontally.
        newsRv?.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false))
        // apicall_newsfeeds
        show_newsfeed()

        // guardians see the pickup card
        val login = Wschool.sharedPreferences.getString("login", "0")
        // The pickupbutton check below runs later and still hides this card when it is false, even for
        // guardians.
        if (login == "guardian") {
            pickupCV?.visibility = View.VISIBLE
        }

        // load school logo
        val schoolLogoURL = Wschool.sharedPreferences.getString("school_logo", "")
        // Loading is skipped when no logo is stored. Otherwise Picasso crops the image to a circle
        // and falls back to the dummy drawable if loading fails.
        if (!schoolLogoURL.isNullOrEmpty()) {
            Picasso.with(context)
                .load(schoolLogoURL)
                .transform(CircleTransform())
                .error(R.drawable.dummy)
                .into(schoolLogo)
        }

        // load school info
        schoolName?.text = Wschool.sharedPreferences.getString("school_name", "")

        // Each social icon follows the same pattern. A click hands the stored URL to openWeb, and
        // the icon is hidden when the stored value equals "". The null check is there because
        // getString returns a nullable String.
        val facebookURL = Wschool.sharedPreferences.getString("school_facebook", "")
        facebook?.setOnClickListener {
            if (facebookURL != null) {
                openWeb(facebookURL)
            }
        }
        if (facebookURL == "") {
            facebook?.visibility = View.GONE
        }

        val youtubeURL = Wschool.sharedPreferences.getString("school_youtube", "")
        youtube?.setOnClickListener {
            if (youtubeURL != null) {
                openWeb(youtubeURL)
            }
        }

        if (youtubeURL == "") {
            youtube?.visibility = View.GONE
        }

        val twitterURL = Wschool.sharedPreferences.getString("school_twitter", "")
        twitter?.setOnClickListener {
            if (twitterURL != null) {
                openWeb(twitterURL)
            }
        }

        if (twitterURL == "") {
            twitter?.visibility = View.GONE
        }

        val websiteURL = Wschool.sharedPreferences.getString("school_website", "")
        website?.setOnClickListener {
            if (websiteURL != null) {
                openWeb(websiteURL)
            }
        }

        if (websiteURL == "") {
            website?.visibility = View.GONE
        }

        // Both flags default to false, so the food and pickup cards are hidden unless a true value
        // has been stored for them.
        if (!Wschool.sharedPreferences.getBoolean("foodorderbutton",false) ) {
            orderFoodCV?.visibility = View.GONE
        }

        if (!Wschool.sharedPreferences.getBoolean("pickupbutton",false) ) {
            pickupCV?.visibility = View.GONE
        }

        return view
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW for it, not in the in-app web view.
     */
    fun openWeb(url: String){
        val webIntent = Intent(Intent.ACTION_VIEW)
        webIntent.data = Uri.parse(url)
        // This throws if the fragment is not attached. A URL that no app can handle shows an
        // error instead.
        try {
            ContextCompat.startActivity(context!!, webIntent, null)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds the request params and passes them to Volley_load under the "newsfeeds" key. The
     * results come back as a JSONArray in returndata.
     */
    private fun show_newsfeed() {
        data.clear()

        val params = HashMap<String, String>()
        // The "userid" value is always sent. For a guardian login the selected "studentid" is sent
        // as well, and "limit" caps the reply at 4 items.
        params["username"] = Wschool.sharedPreferences.getString("userid", "0")!!
        //student id
        val login = Wschool.sharedPreferences.getString("login", "0")
        if (login == "guardian") {
            params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")!!
        }
        params["limit"] = "4"

        Volley_load(activity, this, "newsfeeds", params,
            object : Volley_load.Contents {
                override fun returndata(content: JSONArray) {

                    // An empty array hides both the list and its "recent news" header, so no empty
                    // strip is left on screen.
                    if (content.length() > 0) {

                        // If one item is missing a field, only that item is skipped and the rest
                        // still load. New items are appended to data, which is cleared when the
                        // load starts.
                        for (i in 0 until content.length()) {
                            try {
                                val newsfd_pojo = Newsfd_POJO()
                                val obj = content.getJSONObject(i)
                                newsfd_pojo.setId(obj.getString("newsfeedsid"))
                                newsfd_pojo.setTitle(obj.getString("newsfeeds_title"))
                                newsfd_pojo.setDescrp(obj.getString("newsfeeds_description"))
                                newsfd_pojo.setImg_url(obj.getString("newsfeeds_image"))
                                newsfd_pojo.setDate(obj.getString("newsfeeds_date"))
                                data.add(newsfd_pojo)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }

                        }
                        // A new adapter is built over the same data list on every load. A tap
                        // opens NewsFeedDetails with the item's id under "news_id" and its title
                        // under "title".
                        newsRv?.setAdapter(
                            Newsfeed_Adp(
                                data,
                                object : Newsfeed_Adp.Onitemclicklistner {
                                    override fun onItemClick(newsfd_pojo: Newsfd_POJO) {
                                        val intent = Intent(activity, NewsFeedDetails::class.java)
                                        intent.putExtra("news_id", newsfd_pojo.getId())
                                        intent.putExtra("title", newsfd_pojo.getTitle())
                                        startActivity(intent)
                                    }
                                },
                                true
                            )
                        )
                    } else {
                        newsRv?.setVisibility(View.GONE)
                        recentNews?.setVisibility(View.GONE)
                    }
                }
            }

        )
    }
    /**
     * Posts username, studentid and the given date to Wschool.base_URL + "requestlunch". The
     * response must be a JSON object with "sts" and "msg", and only "msg" is shown to the user.
     */
    internal fun orderLunch(dialog: DialogInterface, dateString: String) {
        val params = HashMap<String, String>()
        params["username"] = Wschool.sharedPreferences.getString("userid", "0")!!
        params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")!!
        params["date"] = dateString
        // The form fields are the params map returned from getParams().
        val request = object : StringRequest(
            Request.Method.POST,
            Wschool.base_URL + "requestlunch",
            Response.Listener { response ->
                try {
                    // The confirmation dialog is dismissed before parsing. If the body is not
                    // valid JSON, or lacks either key, the exception is printed and no result
                    // dialog appears.
                    dialog.dismiss()
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getString("sts")
                    val msg = jsonObject.getString("msg")
                    val builder = AlertDialog.Builder(activity)
                    builder.setMessage(msg )
                    builder.setCancelable(true)
                    builder.setPositiveButton(resources.getString(R.string.ok), CancelClickListener)

                    val alert = builder.create()
                    alert.show()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { Toast.makeText(activity, it.toString(), Toast.LENGTH_LONG).show() }) {
            override fun getParams(): MutableMap<String, String> {
                return params
            }
        }
        // A new request queue is created from the host activity for each order.
        Volley.newRequestQueue(activity).add(request)
    }

    /**
     * Cancels the dialog whose button was clicked.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        /**
         * One shared instance serves as both the No button of the order prompt and the OK button
         * of the result dialog.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    /**
     * Builds the account menu. The sheet is only created when the fragment has an activity; if it
     * has none, the layout is still inflated but nothing is shown.
     */
    fun showBottomSheetDialogFragment() {
        val bottomSheetDialog = if (activity != null) BottomSheetDialog(activity!!) else null
        val sheetView = layoutInflater.inflate(R.layout.bottomsheet_logout_list, null)

        val switchStudentLayout = sheetView.findViewById<LinearLayout>(R.id.switchStudent)
        switchStudentLayout.setOnClickListener {
            switchStudent()
        }

        val login = Wschool.sharedPreferences.getString("login", "0")
        // The switch-student row is made visible only for guardian logins. Other logins keep the
        // visibility the row has in the layout.
        if (login == "guardian") {
            switchStudentLayout.visibility = View.VISIBLE
        }

        val language = sheetView.findViewById<LinearLayout>(R.id.language)
        language.setOnClickListener {
            switchLanguage()
        }

        val logoutLayout = sheetView.findViewById<LinearLayout>(R.id.logout)
        logoutLayout.setOnClickListener {
            logoutUser()
        }

        bottomSheetDialog?.setContentView(sheetView)
        bottomSheetDialog?.show()
    }

    /**
     * Sets Wschool.from_main before leaving, finishes the host activity and opens
     * Student_selection.
     */
    fun switchStudent() {
        Wschool.from_main = true
        val switchStudentIntent = Intent(activity, Student_selection::class.java)
        activity?.finish()
        startActivity(switchStudentIntent)
    }

    /**
     * Shows a borderless, full-width progress dialog, then does the logout on a background thread
     * after a 2000 ms pause.
     */
    fun logoutUser() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.progressdialog)

        val window = dialog.window
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        // The host is captured now, so the thread uses this activity even if the fragment is
        // detached during the pause.
        val host = activity!!

        val background = object : Thread() {
            override fun run() {

                try {
                    // An interrupted sleep is ignored. The finally block runs the logout either
                    // way.
                    Thread.sleep(2000)
                } catch (e: Exception) {
                } finally {
                    dialog.dismiss()

                    // Clears Wschool's stored data, then writes userid and login as empty, logFLAG
                    // as false and alrdy_login as true, and applies these edits before Login
                    // starts. The host is then finished so the back button cannot return to it.
                    Wschool.clearAll()
                    Wschool.editor.putString("userid", "")
                    Wschool.editor.putString("login", "")
                    Wschool.editor.putBoolean("logFLAG", false)
                    Wschool.editor.putBoolean("alrdy_login", true)
                    Wschool.editor.apply()
                    val intent = Intent(host, Login::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                    host.startActivity(intent)
                    host.finish()
                }
            }
        }
        background.start()
    }

    /**
     * Shows a language picker filled from R.array.languages. OK stores and applies the chosen
     * locale, then restarts into StudentsActivity so the new language takes effect.
     */
    fun switchLanguage() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_language)
        dialog.setCancelable(true)

        val spinner = dialog.findViewById<Spinner>(R.id.spinner1)

        // The adapter needs an Activity, so the cast assumes the fragment is attached when the
        // dialog opens.
        val adapter = SpinnerAdapter(activity as Activity, resources.getStringArray(R.array.languages))
        val buttonOk = dialog.findViewById<Button>(R.id.buttonOk)
        val buttonCancel = dialog.findViewById<Button>(R.id.buttonCancel)
        spinner.adapter = adapter;

        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            // Only the index is recorded here; nothing is applied until OK is pressed.
            override fun onItemSelected(parent: AdapterView<*>?, view: View, pos: Int, id: Long) {
                position_value = pos
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                position_value = 0
            }
        })

        buttonOk.setOnClickListener(View.OnClickListener {
            // Both PreferenceUtils and LocaleHelper get the same code. An index above 2 matches no
            // branch and changes nothing, but the screen still restarts.
            if (position_value == 0) {
                PreferenceUtils.setLanguage(context, "en")
                LocaleHelper.setLocale(context, "en")
            } else if (position_value == 1) {
                PreferenceUtils.setLanguage(context, "ar")
                LocaleHelper.setLocale(context, "ar")
            } else if (position_value == 2) {
                PreferenceUtils.setLanguage(context, "fr")
                LocaleHelper.setLocale(context, "fr")
            }

            dialog.dismiss()

            // The host is finished before StudentsActivity starts, so the old-language screen is
            // not left on the back stack.
            activity?.finish()
            startActivity(Intent(activity, StudentsActivity::class.java))
        })

        buttonCancel.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        dialog.show()


    }

}
