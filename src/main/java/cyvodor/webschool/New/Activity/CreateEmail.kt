/*
 * Lets the user write an email to one recipient picked from a server-supplied list, then posts it.
 * getEmails fills two parallel lists: toEmailId_arr keeps each raw entry and toEmail_arr keeps the
 * readable part at the same index, and only the readable list feeds the drop-down. Picking a
 * suggestion stores the matching raw entry in selectedId. The send button checks that value
 * against the current text before SendEmail posts it along with the stored user id. A successful
 * reply closes the screen, and every other outcome leaves the form open with a toast.
 */
package cyvodor.webschool.New.Activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Volley_load

import org.json.JSONArray
import org.json.JSONObject

class CreateEmail : AppCompatActivity() {

    /**
     * Display names for the drop-down; index i always pairs with toEmailId_arr[i].
     */
    var toEmail_arr = ArrayList<String>()
    /**
     * Raw entries exactly as received; the whole string, not just the shown name, is what
     * SendEmail sends as touser.
     */
    var toEmailId_arr = ArrayList<String>()
    /**
     * Raw entry of the last picked recipient; while it is null the send button refuses to post.
     */
    var selectedId:String?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_create_email)

        // The adapter is attached only when the reply is handled, so until then the recipient
        // field offers no suggestions.
        getEmails()

        findViewById<AutoCompleteTextView>(R.id.toACT).setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Opens the full list on any touch, even with empty text; returning false still
                // lets the view handle the touch itself (focus, cursor).
                findViewById<AutoCompleteTextView>(R.id.toACT).showDropDown()
                return false
            }
        })

        // pos indexes the adapter, which filtering narrows, so the picked name is looked up in
        // toEmail_arr to find its entry in toEmailId_arr.
        findViewById<AutoCompleteTextView>(R.id.toACT).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, pos, id ->
                selectedId = toEmailId_arr[toEmail_arr.indexOf(parent.getItemAtPosition(pos))]
            }

        findViewById<Button>(R.id.send).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {

                val subject=findViewById<EditText>(R.id.subject).text.toString()
                val description=findViewById<EditText>(R.id.description).text.toString()
                val to=findViewById<AutoCompleteTextView>(R.id.toACT).text.toString()

                // All three fields are required, and the recipient shown must still be the one
                // picked; blank is tested by length only, so whitespace-only text passes.
                if (selectedId==null || to!=toEmail_arr[toEmailId_arr.indexOf(selectedId!!)] || subject.length==0 || description.length==0){
                    Toast.makeText(this@CreateEmail,resources.getString(R.string.enter_all_details),Toast.LENGTH_SHORT).show()
                }else{
                    // selectedId is the raw entry, e.g. "5-Staff", while the field shows "Staff".
                    SendEmail(selectedId!!,subject,description)
                }

            }
        })

        findViewById<AppCompatImageView>(R.id.backButton).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                onBackPressed()
            }
        })


    }

    /**
     * Requests recipients from the emailpopulate endpoint as the stored user; a guardian login
     * also sends studentid, and missing preferences fall back to "0".
     */
    private fun getEmails(){
        val map = HashMap<String, String>()
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }

        Volley_load(this,"emailpopulate",map,object : Volley_load.Contents {
            override fun returndata(array: JSONArray) {
                // An empty reply leaves both lists empty and only shows a notice.
                if (array.length()>0){

                    for (i in 0 until   array.length()){

                        // A non-string entry throws at getString and is skipped; both adds follow
                        // that call, so the two lists stay aligned.
                        try {
                            val email=array.getString(i)
                            toEmailId_arr.add(email)

                            // Only the text between the first and second dash is shown: "5-Staff"
                            // shows "Staff", "5-A-B" shows "A", and an entry without a dash is
                            // shown whole.
                            val parts=email.split("-")
                            if (parts.size>1){
                                toEmail_arr.add(parts[1])
                            }else{
                                toEmail_arr.add(email)
                            }

                        }catch (e:Exception){
                            e.printStackTrace()
                        }

                    }

                    // The adapter is built on toEmail_arr itself, so typing filters by display
                    // name.
                    val aAdapter = ArrayAdapter(
                        this@CreateEmail,
                        android.R.layout.simple_list_item_1,
                        toEmail_arr
                    )
                    findViewById<AutoCompleteTextView>(R.id.toACT).setAdapter(aAdapter)
                }else{
                    Toast.makeText(this@CreateEmail,resources.getString(R.string.emails_unavailable),Toast.LENGTH_SHORT).show()
                }

            }

        })

    }

    /**
     * Posts the raw recipient entry, subject and body as form fields to emailcreate while a
     * progress dialog covers the screen. An "sts" of "1" shows success and finishes the activity.
     * Any other status, an unparsable reply or a failed request shows a toast and keeps the form.
     * Timeouts and lost connections get the network message, and other errors get the generic one.
     */
    fun SendEmail(to:String,sub:String,desc:String){

        val map = HashMap<String, String>()
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }
        map["touser"] = to
        map["subject"] = sub
        map["description"] = desc


        val url=  Wschool.base_URL + "emailcreate"

        // Both the success and the error listener dismiss this dialog, so every reply path hides
        // it.
        var dialog = Dialog(this)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog!!.setContentView(R.layout.progressdialog)


        dialog!!.window?.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

        dialog!!.show();


        val stringRequest = object : StringRequest(
            Request.Method.POST, url,
            Response.Listener { response ->

                dialog!!.dismiss()

                try {

                    var obj= JSONObject(response)
                    println("Volley_Resp__ $response")

                   val status=obj.getString("sts")

                    if (status=="1"){
                        Toast.makeText(this@CreateEmail,resources.getString(R.string.success),Toast.LENGTH_SHORT).show()
                        finish()
                    }else{
                        Toast.makeText(
                            this@CreateEmail,
                            resources.getString(R.string.error),
                            Toast.LENGTH_SHORT
                        ).show()
                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this@CreateEmail,resources.getString(R.string.error),Toast.LENGTH_SHORT).show()
                }


            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    dialog!!.dismiss()

                    if (error is TimeoutError || error is NoConnectionError) {
                        Toast.makeText(
                            this@CreateEmail,
                            resources.getString(R.string.network_not_connected),
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        Toast.makeText(
                            this@CreateEmail,
                            resources.getString(R.string.error),
                            Toast.LENGTH_LONG
                        ).show()

                    }

                }
            }
        ) {

            // Volley encodes this map as the POST body.
            override protected fun getParams(): Map<String, String> {

                return map
            }


        }
        stringRequest.setShouldCache(false)


        val requestQueue = Volley.newRequestQueue(this)
        requestQueue.add(stringRequest)

        // 60000 ms timeout and one retry; a backoff multiplier of 1.0 makes Volley add 100% to the
        // timeout, so the retry waits 120000 ms.
        stringRequest.setRetryPolicy(
            DefaultRetryPolicy(
                60000,
                1,
                1.0f
            )
        )

    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

}
