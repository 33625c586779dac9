/*
 * Builds the student alerts screen: a tabbed view pager with news, circulars and emails pages, and
 * a round profile picture that opens a bottom sheet. The sheet offers three actions: switching
 * student (shown only for guardian logins), choosing a language in a spinner dialog, or logging
 * out after a two-second progress dialog. Each action ends by finishing the hosting activity and
 * starting another one. The language choice and the cleared login values are stored before that
 * happens.
 */
package cyvodor.webschool.New.Fragment

import android.annotation.SuppressLint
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
import android.widget.RelativeLayout
import android.widget.Spinner

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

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

/**
 * A simple [Fragment] subclass.
 */
class StudentAlert : Fragment() {

    /**
     * The page fragments are created once per StudentAlert and handed to each adapter built in
     * onCreateView. The order they are added in sets the tab order.
     */
    val news = AlertsNews()
    val circular = AlertsCirculars()
    val email = AlertsEmails()

     var tabs: TabLayout? = null
    var viewPager: ViewPager? = null
    var adapter: ViewPagerAdapter? = null
    /**
     * Holds the index last chosen in the language spinner, which is read when OK is pressed: 0 is
     * English, 1 Arabic and 2 French.
     */
    var position_value = 0
    private var profileImage: ImageView? = null


    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_student_alert, container, false)

        profileImage = rootView.findViewById(R.id.studentPic)


        tabs = rootView.findViewById(R.id.tabs)
        viewPager = rootView.findViewById(R.id.viewPagerA)

        // The pages belong to this fragment's own manager, so they come back with its view.
        adapter = ViewPagerAdapter(childFragmentManager)
        adapter?.addFragment(news, resources.getString(R.string.news_feeds))
        adapter?.addFragment(circular, resources.getString(R.string.circulars))
        adapter?.addFragment(email, resources.getString(R.string.emails))
        viewPager?.adapter = adapter
        // With three pages, a limit of 2 keeps every page alive, so moving between tabs never
        // recreates one.
        viewPager?.offscreenPageLimit = 2
        tabs?.setupWithViewPager(viewPager)


        //To Load Student Image
        val studentImage = Wschool.sharedPreferences.getString("student_image", "")
        // An empty or missing stored URL skips loading and leaves the layout's own image.
        // Otherwise the picture is cropped by CircleTransform, and a failed load falls back to
        // R.drawable.dummy.
        if (!studentImage.isNullOrEmpty()) {
            Picasso.with(context)
                .load(studentImage)
                .transform(CircleTransform())
                .error(R.drawable.dummy)
                .into(profileImage)
        }


        profileImage?.setOnClickListener{
            showBottomSheetDialogFragment()
        }

        return rootView
    }

    @SuppressLint("InflateParams")
     fun showBottomSheetDialogFragment() {
        // With no attached activity no sheet is created, and the null-checked calls at the end
        // then do nothing.
        val bottomSheetDialog: BottomSheetDialog? = activity?.let { BottomSheetDialog(it) }
        val view = layoutInflater.inflate(R.layout.bottomsheet_logout_list, null)

        val switchStudent: LinearLayout = view.findViewById(R.id.switchStudent)
        switchStudent.setOnClickListener {
            switchStudent()
        }

            // The switch row is made visible only for the stored login type "guardian". A missing
            // value reads as "0", so the row keeps the visibility the layout gives it.
            if(Wschool.sharedPreferences.getString("login", "0") == "guardian"){
                view.findViewById<LinearLayout>(R.id.switchStudent).visibility = View.VISIBLE
            }

        val switchLanguage: LinearLayout = view.findViewById(R.id.language)
        switchLanguage.setOnClickListener {
            switchLanguage()
        }

        val logoutApp: LinearLayout = view.findViewById(R.id.logout)
        logoutApp.setOnClickListener {
            logoutUser()
        }

        bottomSheetDialog?.setContentView(view)
        bottomSheetDialog?.show()
    }

    fun switchStudent(){
            // The global from_main flag is set before Student_selection opens. The current
            // activity is finished so it is not left behind that screen.
            Wschool.from_main = true
            val i = Intent(activity, Student_selection::class.java)
            activity?.finish()
            startActivity(i)
    }

    /**
     * Shows a borderless, full-width progress dialog and waits two seconds on a worker thread. It
     * then resets the stored session and opens Login.
     */
    fun logoutUser() {
        //Logout Show Progress Dialog
            val progressDialog = Dialog(activity!!)
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog.setContentView(R.layout.progressdialog)
            progressDialog.window?.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.WRAP_CONTENT)
            progressDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog.show()

            //Logout after 2 seconds
            val host = activity!!
            val logoutThread = object : Thread() {
                override fun run() {
                    // An interrupted sleep is swallowed, and the finally block runs the logout
                    // whether or not the full two seconds passed.
                    try {
                        sleep(2000)
                    } catch (e: Exception) {
                    } finally {
                        progressDialog.dismiss()
                        // The four values are put after clearAll and written together by the
                        // single apply call.
                        Wschool.clearAll()
                        Wschool.editor.putString("userid", "")
                        Wschool.editor.putString("login", "")
                        Wschool.editor.putBoolean("logFLAG", false)
                        Wschool.editor.putBoolean("alrdy_login", true)
                        Wschool.editor.apply()
                        // The activity was taken before the wait, so Login still opens if the
                        // fragment has been detached meanwhile.
                        val i = Intent(host, Login::class.java)
                        // NO_ANIMATION suppresses the transition into Login, and finishing host
                        // afterwards removes the screen that logged out.
                        i.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                        host.startActivity(i)
                        host.finish()
                    }
                }
            }
            logoutThread.start()

        }

    @SuppressLint("InflateParams")
    fun switchLanguage() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_language)
        dialog.setCancelable(true)
        val spinner = dialog.findViewById<Spinner>(R.id.spinner1)
        val languages = resources.getStringArray(R.array.languages)
        val mAdapter =
            SpinnerAdapter(activity, languages)
        val ok = dialog.findViewById<Button>(R.id.buttonOk)
        val cancel = dialog.findViewById<Button>(R.id.buttonCancel)
        spinner.adapter = mAdapter
        // The listener only records the index; nothing changes until OK reads it.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                position_value = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                position_value = 0
            }
        }
        ok.setOnClickListener {
            // Picking the second entry gives position_value 1, so both the stored preference and
            // the locale become "ar". An index above 2 changes neither.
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
            // StudentsActivity is started anew after the chosen language is stored, so it is built
            // again from scratch.
            activity?.finish()
            startActivity(Intent(activity, StudentsActivity::class.java))
        }
        // Cancel only closes the dialog, and position_value keeps the last pick.
        cancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
}
