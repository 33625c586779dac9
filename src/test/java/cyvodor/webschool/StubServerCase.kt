package cyvodor.webschool

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.SchoolServer
import java.net.InetSocketAddress

/** Runs each test against a fresh school server stand-in on a free port, as the app's school. */
@RunWith(RobolectricTestRunner::class)
abstract class StubServerCase {
    lateinit var server: SchoolServer

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, so each test gets its own server and none
        // clashes with the default 8080.
        server = SchoolServer.start(0)
        // Set before any activity opens, so every request the app builds from base_URL reaches
        // this server.
        Wschool.base_URL = server.baseUrl()
    }

    /** Servers that give every request one code and body, when the stand-in can't answer so. */
    val others = mutableListOf<HttpServer>()

    @After
    fun stopServer() { server.stop(); others.forEach { it.stop(0) } }

    /** Points the app at a server that answers every request with [code] and [body]. */
    fun answering(code: Int, body: String) {
        val other = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A length of 0 makes HttpServer send the body chunked, so a body of any length,
            // including empty, goes out.
            createContext("/") { x -> x.sendResponseHeaders(code, 0); x.responseBody.use { it.write(body.toByteArray()) } }
            start()
        }
        others += other
        // Every path the app appends lands in the "/" context, so each endpoint gets the same code
        // and body.
        Wschool.base_URL = "http://127.0.0.1:${other.address.port}/"
    }

    /** Stores a session as Login does after the server accepted it. */
    fun signedIn(userid: String, login: String, studentid: String = "") {
        // commit() writes at once, unlike apply(), so the session is stored before the next
        // activity reads it.
        Wschool.editor.putString("userid", userid).putString("login", login).putBoolean("logFLAG", true)
            .putString("studentid", studentid).putString("base_URL", server.baseUrl()).commit()
        // Only the login "employee" counts as an employee.
        Wschool.employee_log = login == "employee"
    }

    /** Lets Volley's network thread answer and the main looper deliver, until [done] holds. */
    fun waitFor(done: () -> Boolean) {
        // Ten seconds in all; after that check fails the test with "timed out".
        val end = System.currentTimeMillis() + 10000
        while (true) {
            // Idles before testing done, so answers already delivered count on the first pass.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun <T : Activity> open(type: Class<T>, intent: android.content.Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup()

    /** Every shown text of a view tree, in order. */
    fun texts(view: View): List<String> = when {
        // GONE and INVISIBLE views are left out together with all their children.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun shown(activity: Activity) = texts(activity.window.decorView)

    /** Makes the fragment's view again on the same instance, as coming back to it from the back stack does. */
    fun remake(f: androidx.fragment.app.Fragment) = f.requireFragmentManager().run {
        // detach then attach destroys and rebuilds the view but keeps the fragment; commitNow
        // makes the new view exist on return.
        beginTransaction().detach(f).commitNow()
        beginTransaction().attach(f).commitNow()
    }
}

/** Keeps what a WebView POSTs (Robolectric's WebView loads nothing), so a test can send it to the server itself. */
@Implements(android.webkit.WebView::class)
class PostingWebView : ShadowWebView() {
    @Implementation
    protected fun postUrl(url: String, data: ByteArray) { posted = url to String(data) }
    companion object { var posted: Pair<String, String>? = null }
}
