/*
 * Runs a student's dashboard fragment inside BaseHomeActivity under Robolectric against a seeded
 * stub server, in UTC so that dates render the same on any machine. startServer does the shared
 * setup in order: time zone, server, sign-in, home activity, then the view binding. Tests change
 * the batch through choose, which plays the SelectSingleItemActivity round trip by hand. They also
 * sort with the popup menu, pull to refresh, and recover from a failed request through the error
 * dialog's retry button. stopServer restores the JVM's default time zone.
 */
package rennolix

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.common.BaseHomeActivity
import chart.LineChart
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import co.classplus.app.ui.common.utils.singleitemselector.SelectSingleItemActivity
import co.rios.vmkev.R
import co.rios.vmkev.pull
import co.rios.vmkev.signIn
import co.rios.vmkev.waitUntil
import databinding.FragmentBatchTestsBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import server.StubServer
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class RennoLixFragmentTest {

    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication
    /**
     * Captured when the instance is built, before startServer changes the default, so stopServer
     * can restore it.
     */
    private val zone = TimeZone.getDefault()
    private lateinit var home: BaseHomeActivity
    private lateinit var dashboard: RennoLixFragment
    private lateinit var views: FragmentBatchTestsBinding

    @Before
    fun startServer() {
        // UTC makes the seeded Z times format unshifted, e.g. 10:00 Z shows as 10:00 AM in rows.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        server = StubServer.start(app.getString(R.string.api_base_url), SEED)
        signIn(app, server, "9000000002")
        app.dataManager.setInstallPermissionAsked(true)
        home = Robolectric.buildActivity(BaseHomeActivity::class.java).setup().get()
        // getDashboard can return null until the home screen has attached its dashboard fragment.
        waitUntil { home.getDashboard() != null }
        dashboard = home.getDashboard() as RennoLixFragment
        // Binds to the fragment's existing view instead of inflating a new one, so reads reflect
        // the live screen.
        views = FragmentBatchTestsBinding.bind(dashboard.requireView())
    }

    @After
    fun stopServer() {
        server.stop()
        TimeZone.setDefault(zone)
    }

    /**
     * A null latest dialog counts as none showing, because of the safe call compared with true.
     */
    private fun loaded() = waitUntil { dashboard.isIdle() && ShadowDialog.getLatestDialog()?.isShowing != true }

    /** The listed tests: name, date and marks. */
    private fun rows() = (0 until views.rvTests.childCount).map { views.rvTests.getChildAt(it) }.map { row ->
        listOf(R.id.tv_test_name, R.id.tv_test_date, R.id.tv_test_marks).map { row.findViewById<TextView>(it).text.toString() }
    }

    /**
     * The chart values are percentages of marks, e.g. 15 of 20 gives 75.
     */
    private fun chart() = (views.lcPerformance as LineChart).values

    private fun visible(view: View) = view.visibility == View.VISIBLE

    /** Picks the batch at [index] in the batch selector. */
    private fun choose(index: Int, checked: Int) {
        views.btnBatch.performClick()
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(SelectSingleItemActivity::class.java.name, request.intent.component!!.className)
        val selector = Robolectric.buildActivity(SelectSingleItemActivity::class.java, request.intent).setup().get()
        val list = selector.findViewById<ListView>(R.id.lv_items)
        assertEquals(listOf("Maths", "Physics", "Biology"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        assertEquals(checked, list.checkedItemPosition)
        // The click must finish the selector; its result code and intent are then fed back to home
        // against the original request.
        shadowOf(list).performItemClick(index)
        assertTrue(selector.isFinishing)
        shadowOf(home).receiveResult(request.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
    }

    @Test
    fun studentSeesTheFirstBatchsTestsSortsChoosesAnotherBatchAndPullReloads() {
        loaded()
        // The four tests are those in the student's batches 101 and 102, counted whether or not
        // they were attempted.
        assertEquals("4", views.tvTotalTests.text.toString())
        assertEquals("Maths", views.tvBatchName.text.toString())
        assertEquals("Offline tests", views.sortText.text.toString())
        assertTrue(visible(views.btnBatch) && visible(views.rvTests) && visible(views.lcPerformance))
        assertFalse(visible(views.tvEmpty) || visible(views.ivEmpty))
        // The default offline sort lists batch 101's testType 2 tests, earlier start first. Marks
        // come from the key "2", so user 4's 50 on the geometry test is ignored.
        assertEquals(listOf(listOf("Algebra quiz", "05 Mar 2026, 10:00 AM", "15/20"),
            listOf("Geometry test", "12 Mar 2026, 10:00 AM", "41/50")), rows())
        // 15/20 gives 75 and 41/50 gives 82.
        assertEquals(listOf(75f, 82f), chart())

        views.sortLayout.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Fires the item listener directly with the online option rather than clicking through the
        // shown menu.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.sort_option_online))
        waitUntil { true }
        assertEquals("Online tests", views.sortText.text.toString())
        // Only the testType 1 test of batch 101 remains: 7/10, charted as 70.
        assertEquals(listOf(listOf("Online practice", "14 Mar 2026, 09:30 AM", "7/10")), rows())
        assertEquals(listOf(70f), chart())

        choose(1, checked = 0)
        loaded()
        assertEquals("Physics", views.tvBatchName.text.toString())
        // Motion has marks only for user 5, so the row says "Not attempted" and the chart has no
        // points.
        assertEquals(listOf(listOf("Motion", "06 Mar 2026, 11:00 AM", "Not attempted")), rows())
        assertEquals(emptyList<Float>(), chart())

        // a batch without tests shows the empty state
        choose(2, checked = 1)
        loaded()
        assertEquals("Biology", views.tvBatchName.text.toString())
        assertTrue(visible(views.tvEmpty) && visible(views.ivEmpty))
        assertFalse(visible(views.rvTests) || visible(views.lcPerformance))

        // a pull reloads the dashboard and the chosen batch's tests
        views.swipeRefresh.pull()
        loaded()
        // Each request is made twice: once on first load or on choose, and once on the pull. Batch
        // tests are requested by batch code.
        assertEquals(2, server.requests.count { it == "GET v2/students/dashboard" })
        assertEquals(2, server.requests.count { it == "GET v2/students/batches/BIO/tests" })
        assertEquals("Biology", views.tvBatchName.text.toString())
    }

    @Test
    fun failedTestsRequestShowsTheErrorAndRetryLoadsTheSameBatch() {
        loaded()
        val token = app.dataManager.getAccessToken()
        // An invalid token is stored before choosing, so the tests request for the next batch
        // fails and shows the log-in dialog.
        app.dataManager.saveLoginSession(UserLoginDetails().apply { this.token = "expired" })
        choose(1, checked = 0)
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Please log in again", shadowOf(dialog).message.toString())

        app.dataManager.saveLoginSession(UserLoginDetails().apply { this.token = token })
        // The real token is restored before the positive button retries.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        loaded()
        // One failed and one retried request, both for the PHY11 batch code.
        assertEquals(2, server.requests.count { it == "GET v2/students/batches/PHY11/tests" })
        assertEquals("Physics", views.tvBatchName.text.toString())
        assertTrue(visible(views.rvTests) && !visible(views.tvEmpty))
    }

    companion object {
        val SEED = """
            {"dashboards": {"tests": [
               {"id": 501, "batchId": 101, "testName": "Algebra quiz", "testType": 2, "maxMarks": 20, "startTime": "2026-03-05T10:00:00.000Z", "marks": {"2": 15}},
               {"id": 503, "batchId": 101, "testName": "Online practice", "testType": 1, "maxMarks": 10, "startTime": "2026-03-14T09:30:00.000Z", "marks": {"2": 7}},
               {"id": 502, "batchId": 101, "testName": "Geometry test", "testType": 2, "maxMarks": 50, "startTime": "2026-03-12T10:00:00.000Z", "marks": {"2": 41, "4": 50}},
               {"id": 504, "batchId": 102, "testName": "Motion", "testType": 1, "maxMarks": 25, "startTime": "2026-03-06T11:00:00.000Z", "marks": {"5": 20}},
               {"id": 505, "batchId": 103, "testName": "Atoms", "testType": 2, "maxMarks": 25, "startTime": "2026-03-07T11:00:00.000Z"}]},
             "organization": {"id": 1, "name": "Test Academy", "drawerOptions": []},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "email": "a@x.in"},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "email": "s@x.in"}],
             "batches": [
               {"id": 101, "batchCode": "MATH10", "name": "Maths", "tutorUserId": 1, "studentUserIds": [2, 4]},
               {"id": 102, "batchCode": "PHY11", "name": "Physics", "tutorUserId": 1, "studentUserIds": [2, 5]},
               {"id": 103, "batchCode": "CHEM", "name": "Chemistry", "tutorUserId": 1, "studentUserIds": [4]},
               {"id": 104, "batchCode": "BIO", "name": "Biology", "tutorUserId": 1, "studentUserIds": [2]}],
             "config": {}, "settings": {}, "features": {}}
        """
    }
}
