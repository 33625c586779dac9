/*
 * Shows the signed-in user's email inbox as a list fetched through Volley_load from the
 * "emailinbox" endpoint when the view is created. onCreateView binds the list, the empty-state
 * layout and the floating button, then calls inbox_display, whose callback parses each reply row
 * into the shared data list and attaches an EmailAdaptor over it. Tapping a row opens EmailDetails
 * with that email's id, and the button opens CreateEmail. An empty reply, or one in which no row
 * parses, hides the list and shows the empty-state layout instead.
 */
package cyvodor.webschool.New.Fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import cyvodor.webschool.New.Activity.CreateEmail
import cyvodor.webschool.New.Activity.EmailDetails
import cyvodor.webschool.New.Adaptor.EmailAdaptor
import cyvodor.webschool.Pojo.Inbox_pojo
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.Volley_load

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray

class AlertsEmails : Fragment() {
    private var emailRv: RecyclerView?=null
    var noEmail: ConstraintLayout?=null
    var fab: FloatingActionButton?=null
    /**
     * Parsed inbox rows. The adapter is built over this same list, and inbox_display clears it
     * before each request so a repeat call doesn't duplicate entries.
     */
    var data: ArrayList<Inbox_pojo> =ArrayList()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        var view=inflater.inflate(R.layout.fragment_alerts_emails, container, false)
        emailRv=view.findViewById(R.id.emailRv)
        noEmail=view.findViewById(R.id.noEmail)
        fab=view.findViewById(R.id.fab)
        emailRv?.layoutManager= LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)

        // emailRv and noEmail must already be bound here, because the reply callback writes their
        // visibility and adapter.
        inbox_display()

        fab?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View){
                    var intent= Intent(activity,CreateEmail::class.java)
                    startActivity(intent)
            }
        })
        return view
    }

    private fun inbox_display() {
        var hashMap: HashMap<String,String> = HashMap()
        data.clear()
        // The user id is stored under "userid" and falls back to "0" when the preference is
        // missing.
        hashMap.put("username",Wschool.sharedPreferences.getString("userid","0")!!)
        // The stored "studentid" is added to the request only when the stored login type is
        // "guardian".
        if(Wschool.sharedPreferences.getString("login","0").equals("guardian")){
            hashMap.put("studentid",Wschool.sharedPreferences.getString("studentid","0")!!)
        }
        Volley_load(activity,this@AlertsEmails,"emailinbox",hashMap,object : Volley_load.Contents{
            override fun returndata(data: JSONArray) {
                if(data.length()>0){
                    // Each row is parsed in its own try block, so a row that is missing a key is
                    // skipped while the other rows are kept.
                    for (i in 0..data.length()-1){
                        try {
                            var obj= data.getJSONObject(i)
                            var pojo= Inbox_pojo()
                            pojo.emailid=obj.getString("emailid")
                            pojo.to_userid=obj.getString("to_userid")
                            pojo.from_userid=obj.getString("from_userid")
                            pojo.email_subject=obj.getString("email_subject")
                            pojo.email_content=obj.getString("email_content")
                            pojo.email_time=obj.getString("email_time")
                            this@AlertsEmails.data.add(pojo)
                        }catch (e: Exception){
                            e.printStackTrace()
                            // The empty state appears only when the last row fails and nothing
                            // parsed before it. For example, three rows that all lack
                            // "email_subject" leave the list empty at i = 2, so the placeholder
                            // shows.
                            if (this@AlertsEmails.data.isEmpty() && i == data.length()-1) {
                                emailRv?.visibility=View.GONE
                                noEmail?.visibility=View.VISIBLE
                            }
                        }
                    }

                val adaptor= EmailAdaptor(this@AlertsEmails.data,object :EmailAdaptor.Onitemclicklistner{
                    override fun onItemClick(value: Inbox_pojo) {
                        var intent= Intent(activity,EmailDetails::class.java)
                        // EmailDetails receives only the email id, under the key "id".
                        intent.putExtra("id",value.emailid)
                        startActivity(intent)
                    }
                })
                emailRv?.adapter=adaptor
                }
                else{
                    emailRv?.visibility=View.GONE
                    noEmail?.visibility=View.VISIBLE
                }
            }

        })
    }
}
