/*
 * Shows the body of one inbox email, whose id arrives as the "id" intent extra. onCreate reads the
 * id and starts the emailinboxdetails request. It then configures the WebView with JavaScript and
 * zoom off and a client that sends web links to an outside app. When the reply is handled,
 * showDetails wraps the first object's email_content in a minimal HTML page and loads it into that
 * WebView.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import cyvodor.webschool.R
import cyvodor.webschool.Wschool
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Volley_load

import org.json.JSONArray

class EmailDetails : AppCompatActivity() {

    /**
     * Email id sent as emailid; set once from the intent.
     */
    var id=""
    private var description: String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_details)

        // A missing extra turns into the text "null" through toString, and that text is what gets
        // sent.
        id = intent.getStringExtra("id").toString()
        showDetails()

        findViewById<WebView>(R.id.webDescrp)?.settings?.setJavaScriptEnabled(false);
        findViewById<WebView>(R.id.webDescrp)?.settings?.setLoadWithOverviewMode(true);
        findViewById<WebView>(R.id.webDescrp)?.settings?.setUseWideViewPort(false);
        findViewById<WebView>(R.id.webDescrp)?.settings?.setSupportZoom(false);
        findViewById<WebView>(R.id.webDescrp)?.settings?.setBuiltInZoomControls(false);

        findViewById<WebView>(R.id.webDescrp)?.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Links starting with http (which also covers https) or www open through
                // ACTION_VIEW in another app, and returning true stops the WebView from loading
                // them; any other scheme is left to the WebView.
                if (url.startsWith("http") || url.startsWith("https") || url.startsWith("www")) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse(url))
                    startActivity(intent)
                    return true
                }
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                println("===Page LOADING2222===")
            }
        })

        findViewById<AppCompatImageView>(R.id.backButton).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                onBackPressed()
            }
        })

    }

    private fun showDetails() {
        val map = HashMap<String, String>()
        map["username"] = Wschool.sharedPreferences.getString("userid", "0")
        if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
            map["studentid"] = Wschool.sharedPreferences.getString("studentid", "0")
        }
        map["emailid"] = id

        Volley_load(this, "emailinboxdetails", map, object : Volley_load.Contents {
            override fun returndata(arr: JSONArray) {

                try {

                    // Only the first element is read; an empty array throws here, and the catch
                    // leaves the view blank.
                    val obj = arr.getJSONObject(0)
                        description = "<html> <body>" + obj.getString("email_content") + "</body></html>"
                        println("Description $description")

                        val myWebView =
                            findViewById<WebView>(R.id.webDescrp)
                        // With a null base URL the content loads as about:blank, so relative links
                        // inside it have no server address to resolve against.
                        myWebView?.loadDataWithBaseURL(
                            null,
                            description!!,
                            "text/html",
                            "utf-8",
                            null
                        )
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })


    }


    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
