/*
 * Opens a notice from the drawer under Robolectric with a seeded stub server. The tests check the
 * title, the attachment list, how tapped attachments open, and that a student outside the notice's
 * batch sees nothing. A downloaded attachment is saved in the cache and opened through the file
 * provider. If the download fails, a toast appears and the remote URL opens instead: PDFs in
 * PdfViewerActivity, other files in WebViewActivity. The file provider is reset before and after
 * each test, and each test must call notice so the server exists for stopServer.
 */
package ui.notices

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.common.pdfview.PdfViewerActivity
import co.classplus.app.ui.common.webview.WebViewActivity
import co.rios.vmkev.R
import co.rios.vmkev.openFromDrawer
import co.rios.vmkev.resetFileProvider
import co.rios.vmkev.signIn
import co.rios.vmkev.startServer
import co.rios.vmkev.waitUntil
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class NoticeDetailActivityTest {

    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication
    /**
     * Assigned only in notice; stopServer throws UninitializedPropertyAccessException if a test
     * never called it.
     */
    private lateinit var server: StubServer

    /**
     * Runs both before and after each test, so no cached file from another test can affect the
     * download assertions.
     */
    @Before
    @After
    fun clearFileProvider() = resetFileProvider()

    @After
    fun stopServer() = server.stop()

    private fun notice(mobile: String): NoticeDetailActivity {
        // Started here rather than at construction, so it starts only after the @Before reset has
        // run.
        server = startServer(app, SEED)
        signIn(app, server, mobile)
        // The drawer item's deeplink carries notice id 501. The activity is returned only after
        // loading ends.
        return openFromDrawer(app, "Exam notice", NoticeDetailActivity::class.java).also { activity ->
            waitUntil { !activity.isLoading() }
        }
    }

    private fun NoticeDetailActivity.attachments() = findViewById<LinearLayout>(R.id.ll_attachments).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    /** Taps the attachment and returns the screen it opened. */
    private fun NoticeDetailActivity.open(name: String): Intent {
        // single throws if no attachment, or more than one, has this name.
        attachments().single { it.text.toString() == name }.performClick()
        // peek leaves the intent queued, and nextStartedActivity then takes it off.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun anAttachmentIsDownloadedAndOpened() {
        val activity = notice("9000000002")
        assertEquals("Exam timetable", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf("timetable.pdf", "syllabus.pdf", "map.png"), activity.attachments().map { it.text.toString() })
        val open = activity.open("timetable.pdf")
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("application/pdf", open.type)
        // The cached file is named with the attachment id, a dash and its file name, under notices
        // in the cache directory.
        assertEquals("content://co.rios.vmkev.provider/notices/1-timetable.pdf", open.data.toString())
        // The saved contents equal the contentFiles entry seeded for that path.
        assertEquals("PDF exam timetable", java.io.File(app.cacheDir, "notices/1-timetable.pdf").readText())
    }

    @Test
    fun aFailedDownloadSaysSoAndShowsTheRemoteFile() {
        val activity = notice("9000000002")
        // syllabus.pdf has no contentFiles entry, so its download fails.
        val pdf = activity.open("syllabus.pdf")
        assertEquals("Downloading failed, try again", ShadowToast.getTextOfLatestToast())
        assertEquals(PdfViewerActivity::class.java.name, pdf.component!!.className)
        // The remote URL is the attachment's url from SEED.
        assertEquals("http://127.0.0.1:18080/files/n/syllabus.pdf", pdf.getStringExtra("PARAM_DOC_URL"))

        // a file other than a PDF is shown by the web view
        val image = activity.open("map.png")
        assertEquals(WebViewActivity::class.java.name, image.component!!.className)
        assertEquals("http://127.0.0.1:18080/files/n/map.png", image.getStringExtra(WebViewActivity.EXTRA_URL))
    }

    @Test
    fun aNoticeOfAnotherBatchIsNotShown() {
        // User 5 belongs only to batch 102, while notice 501 belongs to batch 101.
        val activity = notice("9000000005")
        assertEquals("No such notice", ShadowToast.getTextOfLatestToast())
        assertEquals(0, activity.attachments().size)
    }

    companion object {
        /**
         * Only timetable.pdf has content on the server, so it is the only attachment whose
         * download succeeds.
         */
        val SEED = """
            {"organization": {"id": 1, "name": "Test Academy", "drawerOptions": [
               {"displayName": "Exam notice", "deeplinkModel": {"screen": "UTIL_NOTICE_DETAIL", "paramOne": "501"}}]},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "email": "a@x.in",
                "details": {"premiumStatus": 1, "termsAccepted": 1}},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "email": "s@x.in"},
               {"id": 5, "name": "Arjun Das", "type": 1, "countryExt": "91", "mobile": "9000000005", "email": "d@x.in"}],
             "batches": [{"id": 101, "batchCode": "MATH10", "name": "Maths", "tutorUserId": 1, "studentUserIds": [2]},
               {"id": 102, "batchCode": "PHY11", "name": "Physics", "tutorUserId": 1, "studentUserIds": [5]}],
             "notices": [{"id": 501, "batchId": 101, "title": "Exam timetable", "description": "Exams start on Monday.",
               "attachments": [{"id": 1, "fileName": "timetable.pdf", "url": "http://127.0.0.1:18080/files/n/timetable.pdf"},
                 {"id": 2, "fileName": "syllabus.pdf", "url": "http://127.0.0.1:18080/files/n/syllabus.pdf"},
                 {"id": 3, "fileName": "map.png", "url": "http://127.0.0.1:18080/files/n/map.png"}]}],
             "contentFiles": {"n/timetable.pdf": "PDF exam timetable"}}
        """
    }
}
