/*
 * Shows one news item. The title from the intent appears at once, then load() fetches the item and
 * show() fills in the title, date, optional image and HTML body. request() builds the shared
 * parameters and passes the first object of the reply to a callback, so a subclass only overrides
 * load() to use another endpoint and field names. Links inside the body open in another app.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.squareup.picasso.Picasso

import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Volley_load

import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows one news item, loaded by the "news_id" extra; "title" shows until the item arrives.
 * CircularDetails reuses the screen for a circular.
 */
open class NewsFeedDetails : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circular_detail_fragment)
        // Shown as a placeholder until the request returns, and kept if it fails.
        findViewById<TextView>(R.id.title).text = intent.getStringExtra("title")
        findViewById<WebView>(R.id.description).webViewClient = object : WebViewClient() {
            // Links, such as a circular's attachment, open outside the app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            }
        }
        // load() is open, so a subclass's endpoint is called here once the layout and WebView
        // client are ready.
        load()
    }

    open fun load() {
        request("viewnewsfeed", "newsfeedsid", intent.getStringExtra("news_id").toString()) { obj ->
            show(obj.getString("newsfeeds_title"), obj.getString("newsfeeds_date"), obj.optString("newsfeeds_image"),
                    obj.getString("newsfeeds_description"))
        }
    }

    /**
     * Sends the signed-in user and the item id under key. A guardian also sends the selected
     * child, because the data depends on which child is chosen.
     */
    fun request(endpoint: String, key: String, id: String, done: (JSONObject) -> Unit) {
        val params = HashMap<String, String>()
        params["username"] = Wschool.sharedPreferences.getString("userid", "0")
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            params["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }
        params[key] = id
        Volley_load(this, endpoint, params, object : Volley_load.Contents {
            override fun returndata(arr: JSONArray) {
                try {
                    // Only the first object of the reply is used. An empty array or a missing
                    // required field throws, and the exception is printed, leaving the placeholder
                    // on screen.
                    done(arr.getJSONObject(0))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    fun show(title: String, date: String, image: String, html: String) {
        findViewById<TextView>(R.id.title).text = title
        findViewById<TextView>(R.id.nf_date).text = date
        val img = findViewById<ImageView>(R.id.news_img)
        // An empty image string hides the ImageView. Otherwise Picasso loads the image and shows
        // the dummy drawable if loading fails.
        if (image.isEmpty()) {
            img.visibility = View.GONE
        } else {
            Picasso.with(this).load(image).error(R.drawable.dummy).into(img)
        }
        // The fragment is wrapped in html and body tags, and with a null base URL its links reach
        // the WebView client set up in onCreate.
        findViewById<WebView>(R.id.description).loadDataWithBaseURL(null, "<html><body>$html</body></html>", "text/html", "utf-8", null)
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
