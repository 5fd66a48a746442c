/*
 * Each activity is built through resume, and the main looper is idled so that work it posts has
 * run. Robolectric's queue of started intents then supplies the next screen, and the walk ends
 * when a screen starts nothing. texts() collects the visible text of the last screen depth-first.
 * Native graphics mode makes the drawing hold real pixels.
 */
package co.rios.vmkev

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.StubServer
import java.io.File

/**
 * The README's start command (not a test: Surefire's name patterns leave it out). Robolectric is
 * the host: the server stand-in starts with stubs/seed.json, the app is launched through its
 * launcher intent, each screen it opens in turn is started, and the last one's texts are printed
 * and its picture written to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val server = StubServer.start(app.getString(R.string.api_base_url), File("stubs/seed.json").readText())
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            // Idling lets posted work, such as a screen starting the next one, run before the
            // queue is checked.
            shadowOf(Looper.getMainLooper()).idle()
            println("screen: ${type.name}")
            // nextStartedActivity takes one intent from the queue. Null ends the loop, leaving
            // activity as the last screen built.
            intent = shadowOf(app).nextStartedActivity
        }
        // The decor view was laid out during setup(), so its width and height give the bitmap's
        // size.
        val root = activity!!.window.decorView
        texts(root).forEach { println("  text: $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: target/start.png")
        server.stop()
    }

    /**
     * Walks children in order. A view that is not shown hides its whole subtree, and blank texts
     * are dropped.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
