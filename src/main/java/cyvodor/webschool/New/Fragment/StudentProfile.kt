/*
 * Shows a student's profile: a collapsing header with name, admission number, roll number, class
 * and photo, plus three tab pages for about, parents and guardian details. onCreateView binds the
 * views and calls show_profile, which sends a "profile" request through Volley_load. The response
 * callback fills the header, copies fields into the three page fragments, and only then fills the
 * pager adapter and attaches the tabs. The header icon opens a bottom sheet for switching student,
 * changing language or logging out. Login state is read from and written to Wschool's shared
 * preferences.
 */
package cyvodor.webschool.New.Fragment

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

import java.util.HashMap

import org.json.JSONArray

class StudentProfile : Fragment() {
    /**
     * Created in onCreateView but left empty until the profile response adds the pages, so the
     * pager has no adapter before that.
     */
    var adapter: ViewPagerAdapter? = null
    var admission: TextView? = null
    var logout: ImageView? = null
    var nameStudent: TextView? = null
    var pic: ImageView? = null
    /**
     * Last spinner position chosen in the language dialog, read by its OK button. As a fragment
     * field, it keeps its value between dialog openings.
     */
    var position_value = 0
    var rollNo: TextView? = null
    var std: TextView? = null
    var tabs: TabLayout? = null
    var viewPager: ViewPager? = null

    /**
     * The three page fragments live as long as this fragment; show_profile sets their properties
     * before adding them to the adapter.
     */
    val about: ProfileAbout = ProfileAbout()
    val parent: ProfileParent = ProfileParent()
    val guardian: ProfileGuardian = ProfileGuardian()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? { // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_student_profile, container, false)
        tabs = view.findViewById<TabLayout>(R.id.tabLayout)
        viewPager = view.findViewById<ViewPager>(R.id.viewPagerr)

        // The pages belong to this fragment's own manager, so they come back with its view.
        adapter = ViewPagerAdapter(childFragmentManager)
        nameStudent = view.findViewById<TextView>(R.id.std_name)
        admission = view.findViewById<TextView>(R.id.std_admission)
        rollNo = view.findViewById<TextView>(R.id.std_rollNo)
        std = view.findViewById<TextView>(R.id.std_class)
        pic = view.findViewById<ImageView>(R.id.std_pic)
        logout = view.findViewById<ImageView>(R.id.bookmark_logo)

        val title_white = view.findViewById<TextView>(R.id.title_white)
        val appBarLayout: AppBarLayout = view.findViewById(R.id.appBar)

        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            var isShow: Boolean = true
            // -1 means not measured yet; the total scroll range is read on the first offset
            // callback and then reused.
            var scrollRange =  -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange()
                }
                // The offset runs from 0 when expanded to minus the total range when collapsed.
                // With a range of 300, an offset of -300 gives 0, so the bar is fully collapsed
                // and the title and icon are hidden. isShow makes the show branch run once after
                // each collapse rather than on every scroll step.
                if (scrollRange + offset == 0) {
                    title_white.setVisibility(View.INVISIBLE)
                    logout?.setVisibility(View.INVISIBLE)
                    isShow = true
                } else if (isShow) {
                    title_white.setVisibility(View.VISIBLE)
                    logout?.setVisibility(View.VISIBLE)
                    isShow = false
                }
            }
        })

        logout?.setOnClickListener { showBottomSheetDialogFragment() }
        show_profile()
        return view
    }

    fun showBottomSheetDialogFragment() {
        // Null when the fragment has no activity; the later show calls are then skipped through ?.
        val bottomSheetDialog = activity?.let { BottomSheetDialog(it) }
        val sheetView: View = layoutInflater.inflate(R.layout.bottomsheet_logout_list, null)
        sheetView.findViewById<LinearLayout>(R.id.switchStudent).setOnClickListener { switchStudent() }
        // The default "0" means a missing login value is never treated as guardian, so the
        // switch-student row is only made visible for guardian logins.
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            val switchStudent: LinearLayout = sheetView.findViewById(R.id.switchStudent)
            switchStudent.visibility = View.VISIBLE
        }
        sheetView.findViewById<LinearLayout>(R.id.language).setOnClickListener { switchLanguage() }
        sheetView.findViewById<LinearLayout>(R.id.logout).setOnClickListener { logoutUser() }
        bottomSheetDialog?.setContentView(sheetView)
        bottomSheetDialog?.show()
    }

    fun switchStudent() {
        // Sets the shared Wschool flag before the host activity is finished and the selection
        // screen is started.
        Wschool.from_main = true
        val i = Intent(activity, Student_selection::class.java)
        activity?.finish()
        startActivity(i)
    }

    fun logoutUser() {
        // The dialog shows the progress layout, full width with a transparent background, while
        // the logout waits.
        val dialog = activity?.let { Dialog(it) }
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.progressdialog)
        dialog?.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.show()
        val host = activity

        // The pause runs off the main thread, so the progress dialog stays responsive for the two
        // seconds.
        object : Thread() {
            override fun run() {
                try {
                    sleep(2000)
                } catch (e: Exception) {
                    // an interrupted wait just logs out sooner
                } finally {
                    dialog?.dismiss()
                    // After Wschool.clearAll(), the user id and login type are blanked, logFLAG is
                    // set false and alrdy_login true, and all are saved by one apply call.
                    Wschool.clearAll()
                    Wschool.editor.putString("userid", "")
                    Wschool.editor.putString("login", "")
                    Wschool.editor.putBoolean("logFLAG", false)
                    Wschool.editor.putBoolean("alrdy_login", true)
                    Wschool.editor.apply()

                    // The activity was taken before the pause, so this works even if the fragment
                    // was detached meanwhile.
                    var intent = Intent(host, Login::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                    host?.startActivity(intent)
                    host?.finish()
                }
            }
        }.start()
    }

    fun switchLanguage() {
        // Requires an attached activity; the dialog cannot be built without one.
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_language)
        dialog.setCancelable(true)

        val spin = dialog.findViewById<Spinner>(R.id.spinner1)
        // Spinner positions must follow R.array.languages in the order English, Arabic, French,
        // because the OK handler maps positions 0, 1 and 2 to those codes.
        val stringAdapter: SpinnerAdapter = SpinnerAdapter(activity, resources.getStringArray(R.array.languages))
        val okButton = dialog.findViewById<Button>(R.id.buttonOk)
        val cancelButton = dialog.findViewById<Button>(R.id.buttonCancel)

        spin.adapter = stringAdapter
        spin.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View, position: Int, id: Long) {
                position_value = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                position_value = 0
            }
        })

        okButton.setOnClickListener {
            // For example, picking the second entry gives position 1, so "ar" is stored through
            // PreferenceUtils and applied through LocaleHelper. Any position above 2 changes
            // nothing, but the screen is still restarted.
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
            // StudentsActivity is finished and started again so that its screen is rebuilt after
            // the language change.
            activity?.finish()
            startActivity(Intent(activity, StudentsActivity::class.java))
        }

        cancelButton.setOnClickListener{dialog.dismiss()}
        dialog.show()
    }

    private fun show_profile() {
        // Request parameters: always "username" from the stored user id, and "studentid" as well
        // for guardian logins.
        val show_profile_data: HashMap<String?, String?> = HashMap<String?, String?>()
        show_profile_data["username"] = Wschool.sharedPreferences.getString("userid", "0") ?: "0"
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            show_profile_data["studentid"] = Wschool.sharedPreferences.getString("studentid", "0") ?: "0"
        }
        Volley_load(activity, this, "profile", show_profile_data, object : Volley_load.Contents {
            override fun returndata(array: JSONArray?) {
                try {
                    // Only the first object of the response is used. A null or empty array, or any
                    // missing key below, throws into the catch and ends the callback, so the pages
                    // and tabs are never set up.
                    val jsonValues = array?.getJSONObject(0)!!

                    val st_course = jsonValues.getString("course")
                    val st_batch = jsonValues.getString("batch")
                    val st_add = jsonValues.getString("presentaddress")
                    val st_city = jsonValues.getString("st_city")
                    val st_state = jsonValues.getString("st_state")
                    val st_country = jsonValues.getString("st_country")
                    val st_pincode = jsonValues.getString("st_pincode")
                    // With course "5" and batch "A", this gives the classString text followed by "
                    // 5 - A".
                    val std_class_value = resources.getString(R.string.classString)
                        .toString() + " " + st_course + " - " + st_batch

                    rollNo?.text = getString(R.string.roll_no)+ " " + jsonValues.getString("st_rollno")
                    nameStudent?.text = jsonValues.getString("name")
                    admission?.text = getString(R.string.admission_no) + " " + jsonValues.getString("st_admissionno")
                    std?.text = std_class_value
                    // The photo URL is read from the key "proflie_pic" as spelled. Picasso loads
                    // it into pic cropped by CircleTransform.
                    Picasso.with(activity).load(jsonValues.getString("proflie_pic")).transform(CircleTransform()).into(pic)


                    about.phoneNo = jsonValues.getString("st_phone")
                    about.email = jsonValues.getString("st_email")
                    about.dob = jsonValues.getString("st_dob")
                    // Address parts go one per line, with the last line "Pincode - " followed by
                    // the pincode.
                    about.address = "$st_add\n$st_city\n$st_state\n$st_country\nPincode - $st_pincode"

                    parent.fJob = jsonValues.getString("father_job")
                    parent.fName = jsonValues.getString("father_name")
                    parent.fPhone = jsonValues.getString("father_mobile")
                    parent.mJob = jsonValues.getString("mother_job")
                    parent.mName = jsonValues.getString("mother_name")
                    parent.mPhone = jsonValues.getString("mother_mobile")

                    guardian.name = jsonValues.getString("gu_name")
                    guardian.email = jsonValues.getString("gu_email")
                    guardian.address = jsonValues.getString("gu_address")
                    guardian.phone = jsonValues.getString("gu_phone")
                    guardian.relation = jsonValues.getString("gu_relation")
                    guardian.education = jsonValues.getString("gu_education")

                    // Pages are added only after their fields are set, and the order here is the
                    // tab order.
                    adapter?.addFragment(about, resources.getString(R.string.about))
                    adapter?.addFragment(parent, resources.getString(R.string.parents))
                    adapter?.addFragment(guardian, resources.getString(R.string.guardian))

                    viewPager?.adapter = adapter
                    // Called after the pager has its adapter, so the tabs take their titles from
                    // the adapter's pages.
                    tabs?.setupWithViewPager(viewPager)
                } catch (e: Exception) {
                }
            }
        })
    }
}
