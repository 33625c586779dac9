/*
 * Routes a notification tap. When logFLAG is set and the intent carries a type, it opens the
 * matching detail or list screen. Otherwise it opens Splash_screen. In every case it finishes
 * itself right after, so it does not stay on the back stack.
 */
package cyvodor.webschool.New.Activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import cyvodor.webschool.R
import cyvodor.webschool.Splash_screen
import cyvodor.webschool.Wschool

class NotificationRedirectActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_redirect)
        if (Wschool.sharedPreferences.getBoolean("logFLAG", false)) {
            if (intent.hasExtra("type")) {
                val type = intent.getStringExtra("type")
                val id = intent.getStringExtra("id")
                // Example: type "email" with id "42" starts EmailDetails with extra id "42". A
                // known type with a null id starts nothing, and the activity just closes. An
                // unknown type falls to splash.
                if (null != type) when (type) {
                    "circular" -> if (null != id) circular(id)
                    "events" -> if (null != id) events(id)
                    "email" -> if (null != id) email(id)
                    "exams" -> if (null != id) exams(id)
                    "newsfeeds" -> if (null != id) newsfeeds(id)
                    "assignments" -> if (null != id) assignment(id)
                    else -> splash()
                } else splash()
            } else splash()
        } else splash()
        finish()
    }

    fun circular(id: String) {
        val intent = Intent(this, CircularDetails::class.java)
        intent.putExtra("id", id)
        startActivity(intent)
    }

    /**
     * assignment, events and exams ignore id and open their screens without extras; newsfeeds
     * passes the id under news_id, while circular and email pass it under id.
     */
    fun assignment(id: String) {
        val intent = Intent(this, Assignments::class.java)
        startActivity(intent)
    }

    fun newsfeeds(id: String) {
        val intent = Intent(this, NewsFeedDetails::class.java)
        intent.putExtra("news_id", id)
        startActivity(intent)
    }

    fun events(id: String) {
        val intent = Intent(this, EventsActivity::class.java)
        startActivity(intent)
    }

    fun exams(id: String) {
        val intent = Intent(this, ExamsActivity::class.java)
        startActivity(intent)
    }

    fun email(id: String) {
        val intent = Intent(this, EmailDetails::class.java)
        intent.putExtra("id", id)
        startActivity(intent)
    }

    fun splash() {
        startActivity(Intent(this, Splash_screen::class.java))
    }
}
