package cyvodor.webschool.New.Activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import cyvodor.webschool.Wschool

import java.net.URLEncoder

/**
 * Shows the "url" extra; with request = "POST" it posts the user (and a guardian's chosen child)
 * to it, which signs them in to the ERP.
 */
class SimpleWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        // With a plain WebViewClient, pages opened from links load in this view.
        webView.webViewClient = WebViewClient()
        val url = intent.getStringExtra("url").toString()
        if (intent.getStringExtra("request") == "POST") {
            // Form-encoded body: each value is URL-encoded, so an & or = inside it cannot split
            // the fields.
            var params = "username=" + URLEncoder.encode(Wschool.sharedPreferences.getString("userid", "0"), "UTF-8")
            if (Wschool.sharedPreferences.getString("login", "0") == "guardian") {
                params += "&studentid=" + URLEncoder.encode(Wschool.sharedPreferences.getString("studentid", "0"), "UTF-8")
            }
            webView.postUrl(url, params.toByteArray())
        } else {
            webView.loadUrl(url)
        }
    }
}
