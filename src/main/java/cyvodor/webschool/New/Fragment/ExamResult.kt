/*
 * Loads the user's exam result entries from the server and lists them by name, opening the
 * matching report in SimpleWebViewActivity when one is tapped. onCreateView sets up the
 * RecyclerView and calls getResults. getResults clears two parallel lists, shows a progress dialog
 * and sends a POST request. Its response listener refills resultNames and urlList in one pass and
 * attaches the adapter. viewReport later reads urlList at the tapped position, so it relies on
 * that shared index order.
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
import android.view.WindowManager
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import cyvodor.webschool.New.Activity.SimpleWebViewActivity
import cyvodor.webschool.New.Adaptor.MeetingRoomAdap
import cyvodor.webschool.R
import cyvodor.webschool.Wschool

import org.json.JSONObject

class ExamResult : Fragment() {
    /**
     * Stays without an adapter until a successful response with at least one entry arrives.
     */
    private var resultsRV: RecyclerView? = null
    var noData:ConstraintLayout?= null
    /**
     * Display names, cleared and refilled by each getResults call in step with urlList.
     */
    var resultNames = ArrayList<String>()
    var urlList = ArrayList<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_exam_result, container, false)
        resultsRV = view.findViewById(R.id.resultsRV)
        noData= view.findViewById(R.id.no_item_design)
        resultsRV?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // Runs on every view creation, so a recreated view refetches instead of reusing the old
        // lists.
        getResults()
        return view
    }


    fun getResults() {
        // Clearing both lists together keeps them the same length, so a refetch does not append
        // after stale entries.
        resultNames.clear()
        urlList.clear()
        val context = context
        // The dialog stays null when the fragment has no context, and every later dialog step
        // checks for null, so the request is still sent without a progress dialog.
        var dialog: Dialog? = null
        if (context != null) {
            dialog = Dialog(context)
        }
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        if (dialog != null) {
            dialog.setContentView(R.layout.progressdialog)
        }
        if (dialog != null) {
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        if (dialog != null) {
            // A transparent window background leaves only the progressdialog layout visible.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (dialog != null) {
            dialog.show()
        }
        val params = HashMap<String, String>()
        // Falls back to "0" when no userid is stored; the value is sent under the "username" key.
        val userid = Wschool.sharedPreferences.getString("userid", "0")!!
        params["username"] = userid
        // Only guardian logins add studentid, which names the student whose results are wanted;
        // other logins send the username alone.
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            val studentid = Wschool.sharedPreferences.getString("studentid", "0")!!
            params["studentid"] = studentid
        }
        val stringRequest: StringRequest = object : StringRequest(Method.POST, Wschool.base_URL + "academicperformance",
                Response.Listener { response ->
                    try {
                        val jsonObject = JSONObject(response)
                        // Only "1" counts as success; any other sts shows the unavailable message
                        // and attaches no adapter.
                        if (jsonObject.getString("sts") == "1") {
                            try {

                                val jsArray = jsonObject.getJSONArray("result")
                                // An empty result array dismisses the dialog and shows a toast,
                                // leaving the list's current adapter in place.
                                if (jsArray.length() > 0) {
                                    for (i in 0 until jsArray.length()) {
                                        val jobj = jsArray.getJSONObject(i)
                                        resultNames.add(jobj.optString("name"))
                                        // A missing url becomes an empty string, so urlList
                                        // keeps one entry per course even when the server omits
                                        // the field.
                                        urlList.add(jobj.optString("url",""))
                                    }

                                    // Both lists are filled in the same loop, so resultNames and
                                    // urlList stay index-aligned and the clicked position
                                    // indexes the matching url in urlList.
                                    val adapter = MeetingRoomAdap(this@ExamResult.context, resultNames, "View", object : MeetingRoomAdap.onitemclicklistner {
                                        override fun onItemClick(position: Int) {
                                            viewReport(position)
                                        }
                                    })
                                    // Each branch of both listeners dismisses the dialog, so the
                                    // spinner closes whatever the outcome.
                                    if (dialog != null) {
                                        dialog.dismiss()
                                    }
                                    resultsRV?.adapter = adapter

                                } else {
                                    if (dialog != null) {
                                        dialog.dismiss()
                                    }
                                    Toast.makeText(this@ExamResult.context, resources.getString(R.string.subject_details_unavailable_), Toast.LENGTH_SHORT).show()

                                }


                            } catch (e: Exception) {
                                // A failure while reading the result array only closes the dialog
                                // and shows no message.
                                if (dialog != null) {
                                    dialog.dismiss()
                                }
                            }
                        } else {
                            if (dialog != null) {
                                dialog.dismiss()
                            }
                            Toast.makeText(this@ExamResult.context, resources.getString(R.string.subject_details_unavailable_), Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        // Reached when the body is not JSON or has no "sts" field.
                        e.printStackTrace()
                        if (dialog != null) {
                            dialog.dismiss()
                        }
                        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error ->
                    if (dialog != null) {
                        // Covers network failures, HTTP errors and the timeout set below.
                        dialog.dismiss()
                    }
                    Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show()
                }
        ) {
            override fun getParams(): MutableMap<String, String> {
                // Volley sends this map as the form-encoded POST body.
                return params
            }

        }
        // Fixed policy: a 50000 ms timeout and a retry() that rethrows, so a failed attempt is not
        // resent and the error listener gets it.
        stringRequest.retryPolicy = object : RetryPolicy {
            override fun getCurrentTimeout(): Int {
                // Each attempt gets 50 seconds before it fails with a timeout.
                return 50000
            }

            override fun getCurrentRetryCount(): Int {
                return 1
            }

            @Throws(VolleyError::class)
            override fun retry(error: VolleyError) {
                throw error
            }
        }

        //adding our stringrequest to queue
        val requestQueue = Volley.newRequestQueue(context)
        // Volley delivers the listener callbacks on the main thread, so they may touch views and
        // show toasts directly.
        requestQueue.add(stringRequest)
    }

    /**
     * The position must be a valid index into urlList, filled in the same loop as resultNames.
     */
    fun viewReport(position: Int) {
        val intentObj = Intent(activity, SimpleWebViewActivity::class.java)
        // The value may be an empty string when the server sent no url for that entry.
        intentObj.putExtra("url", urlList[position])
        startActivity(intentObj)
    }
}
