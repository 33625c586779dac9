/*
 * Shows an employee's profile and a settings sheet with logout and language actions. On view
 * creation it sends the stored userid to Volley_load under the "profile" key, and the callback
 * fills the layout's text views and a circular photo from the first JSON object returned. The
 * header icon opens a bottom sheet: logout shows a progress dialog, waits two seconds on a
 * background thread, rewrites Wschool's stored login values and opens Login; language opens a
 * spinner dialog. The spinner listener writes position_value, and the OK button reads it to pick
 * the locale before restarting EmployeeActivity.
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
import android.widget.RelativeLayout
import android.widget.Spinner

import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.picasso.Picasso

import cyvodor.webschool.Adapter.SpinnerAdapter
import cyvodor.webschool.Login
import cyvodor.webschool.New.Activity.EmployeeActivity
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.CircleTransform
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Montserrat_Regular
import cyvodor.webschool.utils.Montserrat_SemiBold
import cyvodor.webschool.utils.PreferenceUtils
import cyvodor.webschool.utils.Volley_load

import org.json.JSONArray
import org.json.JSONObject

class EmployeeProfile: Fragment(){
    /**
     * Index of the last spinner choice, read by the OK button in switchLanguage. It is a field and
     * is not reset when a new dialog opens, so it only changes through the spinner listener.
     */
    var position_value: Int = 0
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_employee_profile, container, false)
        // The callback finds its views through requireView(), so it depends on the result arriving
        // after this method has returned the inflated view.
        show_profile()
        // The safe call means a layout without this icon simply gets no listener.
        view.findViewById<ImageView>(R.id.bottomSheetDialogIcon)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showBottomSheetDialogFragment()
                }
            })
        return view
    }

    private fun show_profile() {
        val params: MutableMap<String, String> = HashMap()
        val user=  Wschool.sharedPreferences.getString("userid", "0")
        // Both a missing preference and a null value send "0" as the username.
        params["username"] = user?: "0"
        Volley_load(activity, this@EmployeeProfile,"profile",
            params, object : Volley_load.Contents {
                override fun returndata(result: JSONArray) {
                    try {
                        // Only the first element is used. An empty array or a missing key throws
                        // JSONException, which the empty catch swallows, so the screen keeps its
                        // layout defaults.
                        val obj: JSONObject = result.getJSONObject(0)
                        val dept = obj.getString("department")
                        // The address is built line by line, for example "12 Main St\nPune\nMH -
                        // India\nPincode - 411001".
                        var address = ""
                        address += obj.getString("presentaddress")
                        address += "\n" + obj.getString("employee_city")
                        address += "\n" + obj.getString("employee_state") + " - " + obj.getString("employee_country")
                        address += "\nPincode - " + obj.getString("employee_pincode")
                        // The localized label is followed by a space and the department, the same
                        // pattern used for designation and employee code below.
                        var deptText = "" + getResources().getString(R.string.dept)
                        deptText = "$deptText $dept"
                        requireView().findViewById<Montserrat_Regular>(R.id.std).text =
                            deptText
                        requireView().findViewById<Montserrat_Regular>(R.id.roll_no).text =
                            getResources().getString(
                                R.string.designation
                            ).toString() + " " + obj.getString("designation")
                        requireView().findViewById<Montserrat_Regular>(R.id.admission).text =
                            getResources().getString(
                                R.string.employee_code
                            ).toString() + " " + obj.getString("employee_code")
                        requireView().findViewById<Montserrat_Regular>(R.id.email).text =
                            obj.getString("employee_email")
                        requireView().findViewById<Montserrat_SemiBold>(R.id.name).text =
                            obj.getString("name")
                        requireView().findViewById<Montserrat_Regular>(R.id.phone).text =
                            obj.getString("employee_mobile")
                        requireView().findViewById<Montserrat_Regular>(R.id.dob).text =
                            obj.getString("employee_dob")
                        requireView().findViewById<Montserrat_Regular>(R.id.address).text =
                            address
                        // The photo URL comes from the "proflie_pic" key and is drawn through
                        // CircleTransform into profile_pic.
                        Picasso.with(activity).load(obj.getString("proflie_pic"))
                            .transform(CircleTransform())
                            .into(requireView().findViewById<ImageView>(R.id.profile_pic))
                    } catch (e: java.lang.Exception) {
                    }
                }
            })
    }

    fun logoutUser() {
        // If the fragment is detached, dialog is null and every dialog call below is skipped.
        val dialog = activity?.let { Dialog(it) }
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.progressdialog)
        dialog?.window?.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.show()
        val host = activity


        // The delay runs on a separate thread so the progress dialog stays visible without
        // blocking the UI thread.
        val background = object : Thread() {

            override fun run() {
                // Because the work is in finally, logout still completes if sleep is interrupted.
                try {
                    // Thread will sleep for 2000 milliseconds
                    sleep(2000)
                } catch (e: Exception) {
                } finally {
                    dialog?.dismiss()
                    // These writes come after clearAll and are committed together by the single
                    // apply call.
                    Wschool.clearAll()
                    Wschool.editor.putString("userid", "")
                    Wschool.editor.putString("login", "")
                    Wschool.editor.putBoolean("logFLAG", false)
                    Wschool.editor.putBoolean("alrdy_login", true)
                    Wschool.editor.apply()
                    val i = Intent(host, Login::class.java)

                    // Assigning flags replaces any default flags with only NO_ANIMATION.
                    i.flags =
                        Intent.FLAG_ACTIVITY_NO_ANIMATION
                    // The activity was taken at the click, so this works even if the fragment
                    // has been detached during the two seconds.
                    host?.startActivity(i)
                    // Finishing the host removes it from the back stack, so Back from Login does
                    // not return here.
                    host?.finish()
                }
            }
        }

        // Start the thread
        background.start()


    }

    fun showBottomSheetDialogFragment() {
        // This is null when the fragment is detached, in which case the sheet is never shown.
        val bottomSheetDialog = activity?.let { BottomSheetDialog(it) }
        // The view is inflated with no parent because the bottom sheet supplies its own container
        // through setContentView.
        val sheetView: View = layoutInflater.inflate(R.layout.bottomsheet_logout_list, null)
        // The switch-student row is made visible only for a stored login of "guardian". The
        // default "0" leaves it as the layout defines it.
        if(Wschool.sharedPreferences.getString("login", "0").equals("guardian")){
            sheetView.findViewById<LinearLayout>(R.id.switchStudent).visibility = LinearLayout.VISIBLE
        }
        sheetView.findViewById<LinearLayout>(R.id.logout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                logoutUser()
            }
        })
        sheetView.findViewById<LinearLayout>(R.id.language).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                switchLanguage()
            }
        })
        bottomSheetDialog?.setContentView(sheetView)
        bottomSheetDialog?.show()

    }

    fun switchLanguage(){
        // The !! throws NullPointerException if the fragment is not attached to an activity.
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_language)
        dialog.setCancelable(true)

        val spinner = dialog.findViewById<Spinner>(R.id.spinner1)
        val languages = resources.getStringArray(R.array.languages)
        val customAdapter = SpinnerAdapter(getActivity(), languages)
        val dialogButton = dialog.findViewById<Button>(R.id.buttonOk)
        val dialogDismiss = dialog.findViewById<Button>(R.id.buttonCancel)
        spinner.adapter = customAdapter
        spinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View, position: Int, id: Long
            ) {
                // This records the index so the OK button can read it later.
                position_value = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                position_value = 0
            }
        }


        dialogButton.setOnClickListener {
            // Index 0 maps to "en", 1 to "ar" and 2 to "fr". For example, picking the third entry
            // gives position 2 and stores "fr". Any other index matches no branch and only
            // restarts the activity.
            if (position_value == 0) {
                PreferenceUtils.setLanguage(
                    context, "en"
                )
                LocaleHelper.setLocale(
                    context, "en"
                )
            } else if (position_value == 1) {
                PreferenceUtils.setLanguage(
                    context, "ar"
                )
                LocaleHelper.setLocale(
                    context, "ar"
                )
            } else if (position_value == 2) {
                PreferenceUtils.setLanguage(
                    context,"fr"
                )
                LocaleHelper.setLocale(
                    context, "fr"
                )
            }

            // The current activity is finished and a new EmployeeActivity is started, so its views
            // are built again under the stored language.
            dialog.dismiss()
            getActivity()?.finish()
            startActivity(
                Intent(
                    activity,
                    EmployeeActivity::class.java
                )
            )
        }

        // Cancel only closes the dialog; position_value keeps the last spinner choice.
        dialogDismiss.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }
}
