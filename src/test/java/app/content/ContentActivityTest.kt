/*
 * Drives the study-content screen end to end against a stub server. Each test seeds the server,
 * signs in by mobile number, opens the screen from the home drawer and waits for loading to stop.
 * Helpers read the item list's rows, tap a row by its exact text or press a button, and each waits
 * again for the load that follows. Assertions then check the lists shown, the requests the server
 * saw and what was kept offline.
 */
package app.content

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.common.BaseHomeActivity
import co.classplus.app.ClassplusApplication
import co.rios.vmkev.R
import co.rios.vmkev.openFromDrawer
import co.rios.vmkev.resetFileProvider
import co.rios.vmkev.signIn
import co.rios.vmkev.startHome
import co.rios.vmkev.startServer
import co.rios.vmkev.waitUntil
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class ContentActivityTest {

    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication
    private lateinit var server: StubServer

    /**
     * Resetting both before and after each test keeps a file provider left by one test from
     * reaching the next, in whatever order the tests run.
     */
    @Before
    @After
    fun clearFileProvider() = resetFileProvider()

    /**
     * server is lateinit and is set only in content(), so a test that never calls content() fails
     * here.
     */
    @After
    fun stopServer() = server.stop()

    /**
     * Order matters: the server must be up and seeded before signIn talks to it, and the screen
     * opens only after sign-in. The default seed can be swapped for one with extra items.
     */
    private fun content(mobile: String, seed: String = SEED): ContentActivity {
        server = startServer(app, seed)
        signIn(app, server, mobile)
        return openFromDrawer(app, "Study content", ContentActivity::class.java).also { it.loaded() }
    }

    private fun ContentActivity.loaded() = waitUntil { !isLoading() }

    private fun ContentActivity.rows() = findViewById<LinearLayout>(R.id.ll_items).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun ContentActivity.texts() = rows().map { it.findViewById<TextView>(R.id.tv_name).text.toString() }

    /**
     * single() throws unless exactly one row carries the text, so titles tapped here must be
     * unique on the screen.
     */
    private fun ContentActivity.tap(text: String) {
        rows().single { it.findViewById<TextView>(R.id.tv_name).text.toString() == text }.findViewById<TextView>(R.id.tv_name).performClick()
        loaded()
    }

    private fun ContentActivity.press(id: Int) {
        findViewById<Button>(id).performClick()
        loaded()
    }

    /**
     * The server records each request as method and path without a leading slash, e.g. "POST
     * v2/content/12/views"; only exact matches are counted.
     */
    private fun requests(path: String) = server.requests.count { it == path }

    @Test
    fun topicsATopicsItemsAndItemsByTypeAndDeleteReloads() {
        val activity = content("9000000001")
        // Each topic shows its item count: the seed puts items 11 and 12 under topic 1 and item 21
        // under topic 2, giving "Algebra (2)" and "Mechanics (1)".
        assertEquals(listOf("Algebra (2)", "Mechanics (1)"), activity.texts())
        activity.tap("Algebra (2)")
        assertEquals("Algebra", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf("Linear equations", "Quadratics lecture"), activity.texts())

        // The first row is item 11; deleting it reloads the topic, so only item 12 remains.
        activity.rows()[0].findViewById<Button>(R.id.btn_delete).performClick()
        activity.loaded()
        assertEquals(listOf("Quadratics lecture"), activity.texts())

        activity.press(R.id.btn_documents)
        assertEquals("Documents", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        // Only item 21 is listed, because item 11, the other seeded item with the same type, was
        // deleted above.
        assertEquals(listOf("Newton's laws"), activity.texts())
        activity.press(R.id.btn_topics)
        // The deletion shows in the topic count: Algebra had 2 items, one was deleted, so it reads
        // "Algebra (1)".
        assertEquals(listOf("Algebra (1)", "Mechanics (1)"), activity.texts())
    }

    @Test
    fun openingAnItemMarksItViewedAndOpensItsFile() {
        val activity = content("9000000002")
        // a student is offered no delete
        activity.tap("Algebra (2)")
        assertEquals(View.GONE, activity.rows()[0].findViewById<Button>(R.id.btn_delete).visibility)
        activity.press(R.id.btn_videos)
        activity.tap("Quadratics lecture")
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val open = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("video/mp4", open.type)
        // The file reaches the viewer through a content URI of the app's provider, not through a
        // file path.
        assertTrue(open.data.toString().startsWith("content://co.rios.vmkev.provider/"))
        waitUntil { requests("POST v2/content/12/views") == 1 }

        activity.press(R.id.btn_videos)
        assertEquals(listOf("Quadratics lecture · viewed"), activity.texts())
    }

    @Test
    fun everythingIsKeptOfflineAndSyncedAtTheNextHomeStart() {
        val activity = content("9000000002")
        activity.press(R.id.btn_offline)
        assertEquals(emptyList<String>(), activity.texts())
        activity.press(R.id.btn_download_all)
        waitUntil { activity.texts().size == 3 }
        assertEquals(listOf("Linear equations", "Quadratics lecture", "Newton's laws"), activity.texts())
        val kept = app.getOfflineManager()!!.getContent()
        // The second kept item's local file holds the body the server seeds for the video item,
        // which shows the downloaded bytes were written.
        assertEquals("MP4 quadratics", File(kept[1].localPath!!).readText())

        startHome()
        // Starting home sends the kept ids to the server; offlineKept is keyed by user id (2 for
        // the signed-in student) and holds the ids as strings.
        waitUntil { server.settingsContentRoutes.offlineKept[2] != null }
        assertEquals(listOf("11", "12", "21"), server.settingsContentRoutes.offlineKept[2])
    }

    @Test
    fun aFailedDownloadIsRetriedAndOfflineAFailureSaysTheNetworkFailed() {
        // Item 31 is prepended under topic 2 by string replacement; if SEED's spelling of that key
        // changes, the replace does nothing and "Lost notes" is not found.
        val seed = SEED.replace("\"contentItems\": [", "\"contentItems\": [{\"id\": 31, \"topicId\": 2, \"title\": \"Lost notes\", " +
            "\"type\": 3, \"fileUrl\": \"http://127.0.0.1:18080/files/content/lost.pdf\"},")
        val activity = content("9000000002", seed)
        activity.press(R.id.btn_documents)
        activity.tap("Lost notes")
        // the first try and three retries (the HTTP client may repeat a request on its own)
        waitUntil { requests("GET files/content/lost.pdf") >= 4 }
        // Polls until two reads half a second apart agree, so late retries are counted before the
        // range check.
        var tries: Int
        do {
            tries = requests("GET files/content/lost.pdf")
            Thread.sleep(500)
            waitUntil { true }
        } while (tries != requests("GET files/content/lost.pdf"))
        assertTrue("$tries tries", tries in 4..12)

        activity.press(R.id.btn_offline)
        activity.press(R.id.btn_download_all)
        // With the file still unreachable, download-all reports the failure as a toast and keeps
        // nothing.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Network connection failed" }
        assertEquals(emptyList<String>(), activity.texts())
    }

    @Test
    fun aDownloadThatCannotBeSavedIsTriedAgain() {
        val activity = content("9000000002")
        // A directory stands where the download would write its file, so every save fails and the
        // download is retried.
        File(app.filesDir, "offline/2/11-linear.pdf").mkdirs()
        activity.press(R.id.btn_documents)
        activity.tap("Linear equations")
        waitUntil { requests("GET files/c/linear.pdf") == 4 }
    }

    companion object {
        /**
         * The stub server's seed holds the drawer option that content() opens, two users found by
         * mobile number, two topics and three items. The file bodies are keyed by the path after
         * "files/" in each item's file URL.
         */
        val SEED = """
            {"organization": {"id": 1, "name": "Test Academy", "drawerOptions": [
               {"displayName": "Study content", "deeplinkModel": {"screen": "UTIL_CONTENT"}}]},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "email": "a@x.in",
                "details": {"premiumStatus": 1, "termsAccepted": 1}},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "email": "s@x.in",
                "details": {"studentId": 21}}],
             "contentTopics": [{"id": 1, "name": "Algebra"}, {"id": 2, "name": "Mechanics"}],
             "contentItems": [
               {"id": 11, "topicId": 1, "title": "Linear equations", "type": 3, "fileUrl": "http://127.0.0.1:18080/files/c/linear.pdf"},
               {"id": 12, "topicId": 1, "title": "Quadratics lecture", "type": 2, "fileUrl": "http://127.0.0.1:18080/files/c/quad.mp4"},
               {"id": 21, "topicId": 2, "title": "Newton's laws", "type": 3, "fileUrl": "http://127.0.0.1:18080/files/c/newton.pdf"}],
             "contentFiles": {"c/linear.pdf": "PDF linear", "c/quad.mp4": "MP4 quadratics", "c/newton.pdf": "PDF newton"}}
        """
    }
}
