/*
 * Shows one event passed in through the launching intent: the title goes into a text view, the
 * description is rendered as HTML in a WebView, and the date line is built from the date extras.
 * Back and up navigation both step through the WebView's history before the screen closes.
 */
package cyvodor.webschool.New.Activity

import android.content.Context
import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import cyvodor.webschool.R
import cyvodor.webschool.utils.LocaleHelper
import cyvodor.webschool.utils.Montserrat_Medium
import cyvodor.webschool.utils.Montserrat_Regular

import java.text.ParseException
import java.text.SimpleDateFormat

class EventDetails : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)
        val tit = intent.getStringExtra("title")
        val strt_date = intent.getStringExtra("start_date")
        val end_date = intent.getStringExtra("end_date")
        val date = intent.getStringExtra("date")
        val desc = intent.getStringExtra("desc")

        val toolbar: Toolbar = findViewById (R.id.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // The date extra is read as dd-MM-yyyy, the form EventsActivity writes.
        val sdf = SimpleDateFormat("dd-MM-yyyy")



        val tv_tit: Montserrat_Medium
                =findViewById(R.id.titleTV)
        tv_tit.text = tit
        val webview: WebView = findViewById(R.id.webDescrp)


        val mimeType = "text/html; charset=utf-8"
        val encoding = "UTF-8"
        val desc_html = "<div id='desc'>$desc</div>"

        // The description is loaded as page content rather than fetched from a URL, so any HTML
        // markup inside it is rendered.
        webview.loadDataWithBaseURL(null, desc_html, mimeType, encoding, null)

        try {
            // A null end_date means a one-day event, shown as the full date. Otherwise start_date
            // and end_date hold day numbers only, so the text reads for example 07 - 09 followed
            // by the month name and year taken from date.
            if (end_date == null){

                val dt = sdf.parse(date)
            var shown_sdf = SimpleDateFormat("dd MMMM yyyy")
            val shown_date = shown_sdf.format(dt)
            val tv_date: Montserrat_Regular=
                findViewById(R.id.dateTV)
            tv_date.text = shown_date
            }
            else{

                val dt = sdf.parse(date)
                var shown_sdf = SimpleDateFormat("MMMM yyyy")
                val shown_date = shown_sdf.format(dt)
                val tv_date: Montserrat_Regular=
                    findViewById(R.id.dateTV)
                tv_date.text = strt_date + " - " + end_date + ", " + shown_date

            }
        }

        catch (e: ParseException) {
            // On a parse failure the date view keeps whatever text the layout gave it.
            e.printStackTrace()
        }

    }

    /**
     * Back first steps through pages opened inside the WebView and finishes the activity only when
     * no history is left.
     */
    override fun onBackPressed() {

        val mywebview: WebView = findViewById(R.id.webDescrp)
        if (mywebview.canGoBack()) {
            mywebview.goBack()
        } else {
            finish()

        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
