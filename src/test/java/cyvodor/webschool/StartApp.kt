package cyvodor.webschool

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): starts the school server stand-in, points the app at it and opens the
 * launcher, Splash_screen, then the screen it hands on to; prints that screen and saves it as a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : StubServerCase() {
    @Test
    fun start() {
        val splash = open(Splash_screen::class.java).get()
        // The intent Splash_screen started; the test fails here if it started none or named no
        // component class.
        val next = shadowOf(splash).nextStartedActivity
        val screen = open(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).get()
        // Idles the main looper once, so work posted while opening runs before the screen is
        // drawn.
        waitFor { true }
        val view = screen.window.decorView
        // createBitmap throws for a zero width or height, which an unlaid-out view can have.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Showing ${screen.javaClass.name} (school server stand-in at ${server.baseUrl()})")
        println(shown(screen).filter { it.isNotBlank() }.joinToString("\n"))
        println("Screen saved as target/start.png")
    }
}
