/*
 * Builds a student's classroom screen: a collapsing header showing the class teacher's details and
 * the student's photo, above three tabbed pages for subjects, timetable and live class.
 * onCreateView binds the views to fields, attaches the pages and tabs, then calls teacherDetails,
 * which fills the header from a network response. Tapping the student photo opens a bottom sheet
 * whose rows lead to switchStudent, switchLanguage and logoutUser. Several steps branch on the
 * "login" preference: when it equals "guardian", a student id is sent and the switch-student row
 * is shown. position_value carries the language choice from the spinner listener to the dialog's
 * OK button.
 */
package cyvodor.webschool.New.Fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Picasso

import cyvodor.webschool.Adapter.SpinnerAdapter
import cyvodor.webschool.Login
import cyvodor.webschool.New.Activity.StudentsActivity
import cyvodor.webschool.R
import cyvodor.webschool.Student_selection
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.CircleTransform
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.PreferenceUtils
import cyvodor.webschool.utils.ViewPagerAdapter
import cyvodor.webschool.utils.Volley_load

import org.json.JSONArray

class StudentClassroom : Fragment() {
    /**
     * Index picked in the language spinner. OK maps 0 to English, 1 to Arabic and 2 to French; any
     * other value stores no language but still restarts the screen.
     */
    var position_value: Int = 0

    var tabs: TabLayout? = null

    var viewPager: ViewPager? = null
    /**
     * Receives three pages in onCreateView, in the order subjects, timetable, live class.
     */
    var adapter: ViewPagerAdapter? = null
    /**
     * name, emailId, phone and pic describe the class teacher, not the student; only
     * teacherDetails writes them, once its response arrives.
     */
    var name: TextView? = null
    var emailId: TextView? = null
    var phone: TextView? = null
    var pic: ImageView? = null
    /**
     * The student's own photo. Tapping it opens the account bottom sheet, and it is hidden
     * together with the toolbar title while the bar is collapsed.
     */
    private var profileImage: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_student_classroom, container, false)

        tabs = v.findViewById<TabLayout>(R.id.tabs)
        viewPager = v.findViewById<ViewPager>(R.id.viewPagerSF)
        // The pages belong to this fragment's own manager, so they come back with its view.
        adapter = ViewPagerAdapter(childFragmentManager)
        name = v.findViewById<TextView>(R.id.name)
        emailId = v.findViewById<TextView>(R.id.emailId)
        phone = v.findViewById<TextView>(R.id.phone)
        pic = v.findViewById<ImageView>(R.id.pic)

        profileImage = v.findViewById<ImageView>(R.id.studentPic)

        val title = v.findViewById<TextView>(R.id.toolbar_title)

        val appBarLayout = v.findViewById<AppBarLayout>(R.id.app_bar)

        // hide the title and student picture while the app bar is fully collapsed
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // Both fields live in the listener object, so they persist between offset callbacks.
            // isShow is true when the views were last hidden (or never shown), so the show branch
            // runs once per expansion rather than on every callback.
            var isShow = true
            // -1 means the range has not been measured yet; it is read on the first callback and
            // then kept.
            var scrollRange = -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange()
                }
                // Offsets run from 0 down to minus the range. With a range of 300, an offset of
                // -300 sums to 0 and hides the views; -299 takes the else branch.
                if (scrollRange + verticalOffset == 0) {
                    title.visibility = View.INVISIBLE
                    profileImage?.visibility = View.INVISIBLE
                    isShow = true
                } else if (isShow) {
                    title.visibility = View.VISIBLE
                    profileImage?.visibility = View.VISIBLE
                    isShow = false
                }
            }
        })

        // Tabs appear in this order, so tab index 0 is subjects and 2 is live class.
        val classroomSubjects = ClassroomSubjects()
        val classroomTimetable = ClassroomTimetable()
        val classroomLessons = ClassroomLessons()

        adapter?.addFragment(classroomSubjects, resources.getString(R.string.subjects))
        adapter?.addFragment(classroomTimetable, resources.getString(R.string.time_table))
        adapter?.addFragment(classroomLessons, resources.getString(R.string.live_class))
        viewPager?.setAdapter(adapter)
        // With three pages, a limit of 3 covers both other pages, so none is destroyed when
        // switching tabs.
        viewPager?.setOffscreenPageLimit(3)
        tabs?.setupWithViewPager(viewPager)
        // Called after every header view is found, so the response callback writes to bound views.
        teacherDetails()


        // An empty or missing URL skips the load and leaves the layout's image. If a load fails,
        // Picasso shows the dummy drawable instead.
        val profileUrl = Wschool.sharedPreferences.getString("student_image", "")
        if (!profileUrl.isNullOrEmpty()) {

            Picasso.with(context).load(profileUrl).transform(CircleTransform()).error(R.drawable.dummy).into(profileImage)
        }

        profileImage?.setOnClickListener {
            showBottomSheetDialogFragment()
        }


        return v
    }

    /**
     * Builds the request from stored preferences, falling back to "0" for missing keys, and passes
     * it to Volley_load under "classteacherdetails". Only the first object of the returned array
     * is used. An empty array or a missing key throws and is caught. Fields set before that point
     * keep their new text: if "phone" is missing, name and email are already shown but no photo is
     * loaded.
     */
    private fun teacherDetails() {
        val params = HashMap<String, String?>()
        params["username"] = Wschool.sharedPreferences.getString("userid", "0")
        // Only guardian logins add the studentid parameter.
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }
        Volley_load(activity, this, "classteacherdetails", params, object : Volley_load.Contents {
            override fun returndata(response: JSONArray) {
                try {
                    val obj = response.getJSONObject(0)
                    name?.setText(obj.getString("name"))
                    emailId?.setText(obj.getString("email"))
                    phone?.setText(obj.getString("phone"))

                    val pic_path = obj.getString("photo")
                    Picasso.with(activity).load(pic_path).transform(CircleTransform()).error(R.drawable.dummy).into(pic)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
    }

    /**
     * dialog is null when the fragment has no activity. The view is still inflated and wired, but
     * nothing is shown.
     */
    fun showBottomSheetDialogFragment() {
        val dialog = activity?.let { BottomSheetDialog(it) }
        val view = layoutInflater.inflate(R.layout.bottomsheet_logout_list, null)
        val switchStudentLayout = view.findViewById<LinearLayout>(R.id.switchStudent)
        switchStudentLayout.setOnClickListener { switchStudent() }
        // For other logins the switch-student row keeps whatever visibility the layout gives it.
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            switchStudentLayout.setVisibility(View.VISIBLE)
        }
        val switchLanguageLayout = view.findViewById<LinearLayout>(R.id.language)
        switchLanguageLayout.setOnClickListener { switchLanguage() }
        val logoutUserLayout = view.findViewById<LinearLayout>(R.id.logout)
        logoutUserLayout.setOnClickListener { logoutUser() }

        dialog?.setContentView(view)
        dialog?.show()

    }

    /**
     * Sets Wschool.from_main before leaving, then closes the host activity and opens the student
     * selection screen.
     */
    fun switchStudent() {
        Wschool.from_main = true
        val i = Intent(activity, Student_selection::class.java)
        activity?.finish()
        startActivity(i)
    }

    /**
     * Shows a transparent, untitled progress dialog, waits two seconds on a new thread, then in
     * finally clears the stored session and replaces the host with the login screen. Because the
     * work sits in finally, it runs even when the sleep is cut short. activity!! throws if the
     * fragment is detached when this is called.
     */
    fun logoutUser() {
        val d = Dialog(activity!!)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setContentView(R.layout.progressdialog)
        d.getWindow()?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        d.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        d.show()
        // The host is captured now, so the thread does not read activity two seconds later.
        val host = activity!!

        val t = object : Thread() {

            override fun run() {
                try {
                    Thread.sleep(2000)
                } catch (e: Exception) {
                    // an interrupted wait still goes on to log out
                } finally {
                    d.dismiss()
                    Wschool.clearAll()
                    // After clearAll, these keys are written back explicitly: userid and login
                    // become empty, logFLAG false, alrdy_login true.
                    Wschool.editor.putString("userid", "")
                    Wschool.editor.putString("login", "")
                    Wschool.editor.putBoolean("logFLAG", false)
                    Wschool.editor.putBoolean("alrdy_login", true)
                    Wschool.editor.apply()

                    val i = Intent(host, Login::class.java)
                    // Opens the login screen without a transition animation.
                    i.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                    host.startActivity(i)
                    host.finish()
                }
            }
        }
        t.start()
    }

    /**
     * Opens a cancelable dialog with a language spinner. OK saves the chosen code through
     * PreferenceUtils, applies it with LocaleHelper, then replaces the host with a new
     * StudentsActivity. Cancel only dismisses the dialog.
     */
    fun switchLanguage() {
        val d = Dialog(activity!!)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setContentView(R.layout.dialog_language)
        d.setCancelable(true)
        //initialize the widgets
        val spinner = d.findViewById<Spinner>(R.id.spinner1)
        val spinnerAdapter = SpinnerAdapter(activity as Activity, resources.getStringArray(R.array.languages))
        val submitButton = d.findViewById<Button>(R.id.buttonOk)
        val cancelButton = d.findViewById<Button>(R.id.buttonCancel)
        //attach the spinneradapter to the spinner
        spinner.adapter = spinnerAdapter
        // Keeps only the index. No language is stored until OK is pressed, so moving the spinner
        // and then cancelling changes nothing.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View, i: Int, l: Long) {
                position_value = i
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                position_value = 0
            }
        }
        // The language is saved and applied before the activity is closed and reopened, so the new
        // instance starts after the change.
        submitButton.setOnClickListener {
            //execute the task based on the spinner position
            if (position_value == 0) {
                //store language code in PreferenceUtils
                PreferenceUtils.setLanguage(context, "en")
                //update the current locale
                LocaleHelper.setLocale(context, "en")
            } else if (position_value == 1) {
                //store language code in PreferenceUtils
                PreferenceUtils.setLanguage(context, "ar")
                //update the current locale
                LocaleHelper.setLocale(context, "ar")
            } else if (position_value == 2) {
                //store language code in PreferenceUtils
                PreferenceUtils.setLanguage(context, "fr")
                //update the current locale
                LocaleHelper.setLocale(context, "fr")
            }
            //dismiss the dialog
            d.dismiss()
            //finish the activity to restart it
            activity?.finish()
            //open another instance of activity
            startActivity(Intent(activity, StudentsActivity::class.java))
        }
        //listen for cancel button click
        cancelButton.setOnClickListener { d.dismiss() }
        // The dialog stays open until OK or Cancel is pressed, or it is cancelled by the user.
        d.show()
    }
}
