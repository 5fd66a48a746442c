/*
 * Drives a signed-in tutor under Robolectric to one batch's tests tab and exposes that tab to
 * tests. The constructor starts a StubServer from the seed, signs in, then walks home, the batch
 * list and the first batch, building each activity from the intent the previous screen started.
 * details keeps the last screen; rows() and view() read its tests fragment, and receive() returns
 * a finished screen's result and waits for the tab to fetch its tests again. The caller stops the
 * server.
 */
package co.classplus.app.ui.tutor.createtest

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.batch.tests.RennoLixFragment
import app.common.BaseHomeActivity
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.classplus.app.ui.tutor.batchdetails.BatchListActivity
import co.rios.vmkev.R
import co.rios.vmkev.signIn
import co.rios.vmkev.waitUntil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer

/** The tutor's way to a batch's tests tab (home → drawer "My batches" → the batch), and the tab's rows. */
class TestsTab(seed: String, mobile: String = "9000000001") {
    val app = RuntimeEnvironment.getApplication() as ClassplusApplication
    val server: StubServer = StubServer.start(app.getString(R.string.api_base_url), seed)
    lateinit var details: BatchDetailsActivity

    /**
     * If navigation throws, the caller never gets the object and cannot stop the server, so it is
     * stopped here before the error passes on.
     */
    init {
        try {
            open(mobile)
        } catch (e: Throwable) {
            server.stop()
            throw e
        }
    }

    private fun open(mobile: String) {
        signIn(app, server, mobile)
        val home = Robolectric.buildActivity(BaseHomeActivity::class.java).setup().get()
        waitUntil { home.getViewModel().getOrgDetailsResponse().value != null }
        home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        waitUntil { true }
        val options = home.binding.rvDrawerOptions
        // Drains the intents started so far, so each later started().single() sees only what the
        // next click starts and fails on none or more than one.
        started()
        (0 until options.childCount).map { options.getChildAt(it) as TextView }.first { it.text == "My batches" }.performClick()
        val list = Robolectric.buildActivity(BatchListActivity::class.java, started().single()).setup().get()
        val batches = list.findViewById<android.widget.LinearLayout>(R.id.ll_batches)
        waitUntil { batches.childCount > 0 }
        batches.getChildAt(0).performClick()
        details = Robolectric.buildActivity(BatchDetailsActivity::class.java, started().single()).setup().get()
        // Ready only when the tests fragment has a view and at least one test row is laid out.
        waitUntil { (details.supportFragmentManager.findFragmentByTag(BatchDetailsActivity.TAB_TESTS)?.view != null) && rows().isNotEmpty() }
    }

    /** The activities started since the last call, oldest first. */
    fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

    private fun fragment() = details.supportFragmentManager.findFragmentByTag(BatchDetailsActivity.TAB_TESTS) as RennoLixFragment

    fun <T : View> view(id: Int): T = fragment().requireView().findViewById(id)

    /** The test rows laid out at once, by name. */
    fun rows(): Map<String, View> {
        val list = view<RecyclerView>(R.id.rv_tests)
        // The exact 1080 by 20000 pixel specs give the list room to lay out every row at once, not
        // just a screen's worth.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        // Children without a test_name_text view are dropped; two rows with the same name keep
        // only the last.
        return (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { row ->
            row.findViewById<TextView?>(R.id.test_name_text)?.let { it.text.toString() to row }
        }.toMap()
    }

    /** Hands a finished screen's result back to the tab, as the framework does, and waits for the reload. */
    fun receive(request: Intent, screen: Activity) {
        // Only requests made after this count are searched, so an earlier load of /tests cannot
        // end the wait.
        val before = server.requests.size
        shadowOf(details).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        waitUntil { server.requests.drop(before).any { it.endsWith("/tests") } && rows().isNotEmpty() }
    }
}
