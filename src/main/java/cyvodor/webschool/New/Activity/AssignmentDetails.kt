/*
 * Shows one assignment from the intent extras: the subject goes in the toolbar, with the title and
 * date above it. The description is rendered as HTML in a WebView, followed by the attachment link
 * when there is one. Tapping any link inside the WebView hands it to another app instead of
 * loading it in place.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import cyvodor.webschool.R
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular

/**
 * One assignment from Assignments, on the event details screen: the subject in the toolbar, then
 * title, date and description. An attachment (link not "NIL") is a link that opens in another app.
 */
class AssignmentDetails : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)
        val link = intent.getStringExtra("link")

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.title = intent.getStringExtra("subject")
        toolbar.setNavigationOnClickListener { onBackPressed() }
        findViewById<Montserrat_Medium>(R.id.titleTV).text = intent.getStringExtra("title")
        findViewById<Montserrat_Regular>(R.id.dateTV).text = intent.getStringExtra("date")

        var html = "<div id='desc'>" + intent.getStringExtra("desc") + "</div>"
        // Both a missing extra and the "NIL" marker mean there is no attachment, so no link
        // paragraph is added.
        if (link != null && link != "NIL") {
            html += "<p><a href='$link'>" + intent.getStringExtra("filename") + "</a></p>"
        }
        val webview: WebView = findViewById(R.id.webDescrp)
        webview.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading the page itself after the intent is
            // sent.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            }
        }
        // With a null base URL, the link's own href is the address that reaches the override
        // above.
        webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
