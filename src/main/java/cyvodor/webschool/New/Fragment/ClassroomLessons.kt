/*
 * Fetches the logged-in user's meeting rooms from the server, lists them by course, and opens a
 * Jitsi conference for the one tapped. onCreateView sets up the list, the three room lists and the
 * progress dialog, then calls getRoom, which posts to "meetingroom" and fills the lists. A tap
 * calls join with the row position. join stores it in selectedPos, launches the conference and
 * posts status "1" through statusUpdate. When the fragment resumes after a launch, onResume posts
 * status "2" for the same room.
 */
package cyvodor.webschool.New.Fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import cyvodor.webschool.New.Adaptor.MeetingRoomAdap
import cyvodor.webschool.R
import cyvodor.webschool.Wschool

import java.net.MalformedURLException
import java.net.URL

import org.json.JSONException
import org.json.JSONObject

import org.jitsi.meet.sdk.JitsiMeet
import org.jitsi.meet.sdk.JitsiMeetActivity
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions
import org.jitsi.meet.sdk.JitsiMeetUserInfo

class ClassroomLessons : Fragment() {
    var recyclerView: RecyclerView? = null
    /**
     * courseList, roomList and domainList are parallel: index i of each comes from element i of
     * the "rlt" array, and join and statusUpdate read all three at the same position.
     */
    var courseList:ArrayList<String>? = null
    var roomList:ArrayList<String>? = null
    var domainList:ArrayList<String>? = null
    /**
     * Shared loading indicator for getRoom and join. It is null if the fragment has no activity
     * when onCreateView runs, and getRoom dereferences it with !!.
     */
    var dialog: Dialog? = null
    /**
     * Set by join after a launch and consumed by onResume, so status "2" is sent once per launched
     * conference.
     */
    var joined = false
    /**
     * Position last passed to join; statusUpdate reads course and room id at this index.
     */
    var selectedPos:Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_classroom_leasons, container, false)
        recyclerView =  view.findViewById(R.id.roomsRV)
        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(activity)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        courseList = ArrayList()
        roomList = ArrayList()
        domainList = ArrayList()
        val options = JitsiMeetConferenceOptions.Builder()
            .setWelcomePageEnabled(false)
            .build()
        // Registered as the SDK-wide default, with the welcome page off, before any room is
        // joined.
        JitsiMeet.setDefaultConferenceOptions(options)
        dialog = activity?.let { Dialog(it) }
        // Called last because it uses the dialog and appends to the three lists created above.
        getRoom()
        return view
    }
    fun getRoom() {
        // requestWindowFeature must come before setContentView. The dialog is shown full width
        // with a transparent background around the progress layout.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.progressdialog)
        dialog!!.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog!!.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.show()
        val requestParams = HashMap<String, String>()
        requestParams["username"] = Wschool.sharedPreferences.getString("userid", "0")
        // Guardian logins add the stored studentid; other logins send only username. A missing
        // preference is sent as "0".
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            requestParams["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }
        val stringRequest = object : StringRequest(Request.Method.POST, Wschool.base_URL+"meetingroom", Response.Listener{ response->
            try {
                val jsonObject = JSONObject(response)
                val status = jsonObject.getString("sts")
                // Only "1" counts as success; any other value dismisses the dialog and shows the
                // unavailable message.
                if (status == "1") {
                    try {
                        val jsonArray = jsonObject.getJSONArray("rlt")
                        val count = jsonArray.length()
                        if(count > 0) {
                            for (i in 0 until count) {
                                val jsonobject = jsonArray.getJSONObject(i)
                                courseList!!.add(jsonobject.optString("course"))
                                roomList!!.add(jsonobject.optString("roomid"))
                                // A missing domain falls back to "meet.jit.si", so join always has
                                // a host. For example, {"course":"Math","roomid":"abc"} adds
                                // "Math", "abc" and "meet.jit.si" at the same index.
                                domainList!!.add(jsonobject.optString("domain", "meet.jit.si"))
                            }
                            val adapter = MeetingRoomAdap(activity,courseList,"Join", object : MeetingRoomAdap.onitemclicklistner {
                                override fun onItemClick(position:Int) {
                                    // The dialog is shown again here and dismissed by join once
                                    // the conference is launched.
                                    dialog?.show()
                                    join(position)
                                }
                            })
                            // Every path ends with the dialog dismissed: a filled list, an empty
                            // list, a non-"1" status, a parse failure or a network error.
                            dialog!!.dismiss()
                            recyclerView!!.adapter = adapter
                        }else{
                            dialog!!.dismiss()
                            Toast.makeText(activity,resources.getString(R.string.subject_details_unavailable_),Toast.LENGTH_SHORT).show()
                        }
                    }catch (rex:java.lang.Exception){
                        // Reached if "rlt" is missing or an element is not an object. The dialog
                        // closes with no message.
                        dialog!!.dismiss()
                    }
                } else {
                    dialog!!.dismiss()
                    Toast.makeText(activity,resources.getString(R.string.subject_details_unavailable_),Toast.LENGTH_SHORT).show()
                }
            }catch (cex: Exception){
                cex.printStackTrace()
                dialog!!.dismiss()
            }
        }, Response.ErrorListener{
                _ ->
            dialog!!.dismiss()
        }){
            override fun getParams(): MutableMap<String, String> {
                // Volley sends this map as the POST form body.
                return requestParams
            }
        }
        // Each attempt waits up to 50 seconds. retry throws, so a failed attempt is not re-sent and
        // the error listener runs.
        stringRequest.setRetryPolicy(object : RetryPolicy{
            override fun getCurrentTimeout(): Int {
                return 50000
            }
            override fun getCurrentRetryCount(): Int {
                return 1
            }

            override fun retry(error: VolleyError) {
                throw error
            }
        })
        Volley.newRequestQueue(activity).add(stringRequest)
    }
    fun join(pos:Int) {
        // Build the options for joining the selected room
        selectedPos = pos
        if (Wschool.sharedPreferences.getString("login", "0") == "employee") {
        }
        // If the stored picture is not a valid URL, the exception is logged and the avatar is left
        // unset.
        val proflie_pic = Wschool.sharedPreferences.getString("proflie_pic", "")
        val user_name = Wschool.sharedPreferences.getString("user_name", "name")
        val user_mail = Wschool.sharedPreferences.getString("user_email", "test@test.com")
        val userInfo = JitsiMeetUserInfo()
        try {
            userInfo.avatar = URL(proflie_pic)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        userInfo.displayName = user_name
        val options = JitsiMeetConferenceOptions.Builder()
            .setRoom("https://${domainList!![pos]}/${roomList!![pos]}")
            .setSubject(courseList!![pos])
            .setFeatureFlag("pip.enabled", false)
            .setFeatureFlag("close-captions.enabled", false)
            .setFeatureFlag("kick.enabled", false)
            .setFeatureFlag("invite.enabled", false)
            .setAudioMuted(true)
            .setUserInfo(userInfo)
            .build()
        // Launch the conference activity with the given options
        JitsiMeetActivity.launch(activity, options)
        // Set before the conference activity takes over, so the next onResume, on returning from
        // it, posts status "2".
        joined = true
        statusUpdate("1")
        dialog!!.dismiss()
    }
    override fun onResume() {
        super.onResume()
        if (joined) {
            // Cleared before posting so that later resumes do not send "2" again.
            joined = false
            statusUpdate("2")
        }
    }
    fun onConferenceJoined(extraData: Map<String, Any>?) {

    }
     fun onConferenceTerminated(extraData: Map<String, Any>?) {

    }
    fun onConferenceWillJoin(extraData: Map<String, Any>?) {

    }
    /**
     * Posts the user, the status and the course and room id at selectedPos to
     * "onlineclassuserlog". It must run after join has set selectedPos and while the lists still
     * hold that index.
     */
    fun statusUpdate(status:String) {
        val requestParams = HashMap<String, String>()
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            requestParams["username"] = Wschool.sharedPreferences.getString("userid", "0")
            requestParams["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }else{
            requestParams["username"] = Wschool.sharedPreferences.getString("userid", "0")
        }
        requestParams["status"] = status
        requestParams["course"] = courseList!![selectedPos]
        requestParams["roomid"] = roomList!![selectedPos]
        val stringRequest = object : StringRequest(Request.Method.POST, Wschool.base_URL+"onlineclassuserlog", Response.Listener{response->
            try {
                // The body is parsed only as a JSON check; the result is discarded, parse errors
                // are logged, and network errors are ignored.
                JSONObject(response)
            }catch (rex: JSONException){
                rex.printStackTrace()
            }
        }, Response.ErrorListener{
                _ ->
        }){
            override fun getParams(): MutableMap<String, String> {
                return requestParams
            }
        }
        Volley.newRequestQueue(activity).add(stringRequest)
    }
}
