/*
 * Helpers that bring a Robolectric run to a screen the way a user gets there. Home is started and
 * its drawer opened, a drawer row is tapped, and the intent it starts is built as an activity. The
 * StubServer is started with retries while its port is taken, and FileProvider's static cache is
 * emptied between tests. startHome waits for the user data and the organisation response before
 * opening the drawer, and openFromDrawer reads the drawer rows only after that.
 */
package co.rios.vmkev

import android.app.Activity
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.common.BaseHomeActivity
import app.common.ResourceStatus
import co.classplus.app.ClassplusApplication
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts home for the signed-in user, once its data and the organisation's drawer options are in. */
fun startHome(): BaseHomeActivity {
    val home = Robolectric.buildActivity(BaseHomeActivity::class.java).setup().get()
    waitUntil {
        home.getViewModel().getAllUserData().value?.status != ResourceStatus.LOADING &&
            home.getViewModel().getOrgDetailsResponse().value != null
    }
    home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
    waitUntil { true }
    return home
}

/** From home, taps the drawer option [option] and starts the screen it opens. */
fun <T : Activity> openFromDrawer(app: ClassplusApplication, option: String, screen: Class<T>): T {
    val list = startHome().binding.rvDrawerOptions
    // Empties Robolectric's queue of started intents so that the one read after the click is the
    // click's own.
    while (shadowOf(app).nextStartedActivity != null) Unit
    (0 until list.childCount).map { list.getChildAt(it) as TextView }.single { it.text.toString() == option }.performClick()
    val intent = shadowOf(app).nextStartedActivity
    // Fails with the intent in the message when the row opened a different screen.
    check(intent.component?.className == screen.name) { "opened $intent" }
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** Starts the server stand-in on the app's base URL, waiting while another run holds the port. */
fun startServer(app: ClassplusApplication, seed: String): server.StubServer {
    // Retries every 200 ms for up to 300 000 ms, five minutes, then rethrows the last
    // BindException.
    val deadline = System.currentTimeMillis() + 300_000
    while (true) {
        try {
            return server.StubServer.start(app.getString(R.string.api_base_url), seed)
        } catch (e: java.net.BindException) {
            if (System.currentTimeMillis() > deadline) throw e
            Thread.sleep(200)
        }
    }
}

/** FileProvider keeps each authority's folders in a static cache; every test has folders of its own. */
fun resetFileProvider() {
    // The field is static, so get(null) reads it. Clearing the map makes the next lookup build a
    // provider for the current test's folders.
    androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        .let { (it.get(null) as MutableMap<*, *>).clear() }
}
