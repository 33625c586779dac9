/*
 * Shows news feed items fetched from the "newsfeeds" endpoint with the same parameters the inbox
 * uses: the user id and, for guardian logins, the student id. onCreateView binds the list and the
 * empty-state layout, then calls show_newsfeed. Its callback turns each reply row into a
 * Newsfd_POJO, stores it in data and attaches a Newsfeed_Adp. A tap opens NewsFeedDetails with the
 * item's id and title.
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

import cyvodor.webschool.New.Activity.NewsFeedDetails
import cyvodor.webschool.New.Adaptor.Newsfeed_Adp
import cyvodor.webschool.Pojo.Newsfd_POJO
import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.Volley_load

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray

class AlertsNews : Fragment() {
    private var newsRv: RecyclerView? = null
    var noNews: ConstraintLayout? = null
    var data: ArrayList<Newsfd_POJO> = ArrayList()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view= inflater.inflate(R.layout.fragment_alerts_news, container, false)

        newsRv=view.findViewById(R.id.newsRv)
        noNews=view.findViewById(R.id.noNews)

        newsRv?.layoutManager= LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)

        show_newsfeed()
        return view
    }

    private fun show_newsfeed() {
        var hashMap: HashMap<String,String> = HashMap()
        // Cleared before each request so that repeat loads don't append duplicates to the list the
        // adapter shows.
        data.clear()
        hashMap.put("username",Wschool.sharedPreferences.getString("userid","0")!!)
        if(Wschool.sharedPreferences.getString("login","0").equals("guardian")){
            hashMap.put("studentid",Wschool.sharedPreferences.getString("studentid","0")!!)
        }
        Volley_load(activity,this@AlertsNews,"newsfeeds",hashMap,object : Volley_load.Contents{
            override fun returndata(data: JSONArray) {
                if(data.length()>0){
                    for (i in 0..data.length()-1){
                        // A new Newsfd_POJO is created before the row is read, so a row that isn't
                        // an object or lacks a key throws and is dropped with nothing added.
                        try { var pojo= Newsfd_POJO()
                            var obj= data.getJSONObject(i)
                            pojo.id=obj.getString("newsfeedsid")
                            pojo.title=obj.getString("newsfeeds_title")
                            pojo.descrp=obj.getString("newsfeeds_description")
                            pojo.img_url=obj.getString("newsfeeds_image")
                            pojo.date=obj.getString("newsfeeds_date")
                            this@AlertsNews.data.add(pojo)
                        }catch (e: Exception){
                            e.printStackTrace()
                            // The placeholder shows only when the last row fails and no earlier
                            // row parsed. Otherwise the list shows whatever did parse.
                            if (this@AlertsNews.data.isEmpty() && i == data.length()-1) {
                                newsRv?.visibility=View.GONE
                                noNews?.visibility=View.VISIBLE
                            }
                        }
                    }
                val adp= Newsfeed_Adp(this@AlertsNews.data,object : Newsfeed_Adp.Onitemclicklistner{
                    override fun onItemClick(value: Newsfd_POJO) {
                        val intent = Intent(activity,NewsFeedDetails::class.java)
                        // The details screen gets the item's id as "news_id" and its title as
                        // "title".
                        intent.putExtra("news_id",value.id)
                        intent.putExtra("title",value.title)
                        startActivity(intent)
                    }
                },false)
                newsRv?.adapter=adp
            }
            else{
                    newsRv?.visibility=View.GONE
                    noNews?.visibility=View.VISIBLE
                }
            }
        })
    }
}
