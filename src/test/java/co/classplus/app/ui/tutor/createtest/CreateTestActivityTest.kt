/*
 * Exercises the create-test screen reached from a TestsTab's add button, under Robolectric.
 * create() fills the name, the marks and the test type, then presses next. Tests then drive the
 * date and time pickers through the latest ShadowDialog and press assign. They check toasts, the
 * result intent and the saved test, which stored() reads back from the server. tab must be set
 * before create() is called, and @After stops its server. Times are compared as device-local
 * "yyyy-MM-dd HH:mm" strings produced by local().
 */
package co.classplus.app.ui.tutor.createtest

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import co.classplus.app.data.model.base.TestBaseModel
import co.rios.vmkev.R
import co.rios.vmkev.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class CreateTestActivityTest {

    /**
     * Built by each test from SEED before anything else touches it.
     */
    private lateinit var tab: TestsTab
    /**
     * The intent the add button started; receive() hands it back to the tab together with the
     * screen's result.
     */
    private lateinit var request: android.content.Intent

    @After
    fun stop() = tab.server.stop()

    /** The tab's add button → the create screen with the name, marks and type filled → its schedule step. */
    private fun create(name: String, type: Int): CreateTestActivity {
        // Empties the intent queue so single() below sees only the create request.
        tab.started()
        tab.view<View>(R.id.fab_add_students).performClick()
        request = tab.started().single()
        val screen = Robolectric.buildActivity(CreateTestActivity::class.java, request).setup().get()
        screen.findViewById<EditText>(R.id.et_test_name).setText(name)
        screen.findViewById<EditText>(R.id.et_max_marks).setText("50")
        // type is the id of the radio button for offline, online or online CMS.
        screen.findViewById<View>(type).performClick()
        screen.findViewById<View>(R.id.btn_next).performClick()
        waitUntil { true }
        return screen
    }

    private fun CreateTestActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        waitUntil { true }
    }

    /**
     * Month is zero-based as in DatePicker, so (2099, 5, 1) means 1 June 2099.
     */
    private fun pickDate(year: Int, month: Int, day: Int) = (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
        updateDate(year, month, day)
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
    }

    /**
     * Hours are on a 24-hour clock, so (18, 0) is 6 PM.
     */
    private fun pickTime(hour: Int, minute: Int) = (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
        updateTime(hour, minute)
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
    }

    /** Times an online test from 9:00 to 11:00 on 1 June 2099, with three attempts and results shown. */
    private fun fillOnlineTest(screen: CreateTestActivity) {
        screen.click(R.id.tv_start_time)
        pickDate(2099, 5, 1)
        pickTime(9, 0)
        screen.click(R.id.tv_end_time)
        pickDate(2099, 5, 1)
        pickTime(11, 0)
        screen.findViewById<EditText>(R.id.et_attempts).setText("3")
        // Turns results on; the later assertions read this as resultCheck 1.
        screen.click(R.id.sw_show_result)
    }

    /** The test as the server now answers it for the tab. */
    private fun stored(name: String): TestBaseModel =
        tab.app.dataManager.getBatchTests(tab.app.dataManager.getAccessToken(), "MATH10", name, 0, 20).blockingGet().data!!.tests.single()

    /**
     * Parses the stored UTC timestamp and prints it in the JVM's default zone, which is the zone
     * the pickers work in. Picking 10:30 on 20 May 2099 reads back as "2099-05-20 10:30" in any
     * zone.
     */
    private fun local(text: String) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        .parse(text)!!.let { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(it) }

    @Test
    fun offlineTestIsScheduledNotBeforeTheBatchAndShownInTheTab() {
        tab = TestsTab(SEED)
        val screen = create("Unit test 3", R.id.rb_offline)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layout_online_timings).visibility)
        screen.click(R.id.tv_date)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The earliest date offered is the batch's createdAt, 5 January 2026 at local midnight.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2026-01-05")!!.time, picker.datePicker.minDate)
        pickDate(2099, 4, 20)
        screen.click(R.id.tv_time)
        pickTime(10, 30)
        assertEquals("20 May 2099", screen.findViewById<TextView>(R.id.tv_date).text.toString())
        screen.click(R.id.btn_assign_test)
        waitUntil { screen.isFinishing }
        assertEquals("Unit test 3", shadowResult(screen).getParcelableExtra<TestBaseModel>("param_test")!!.testName)

        // Passes the finished screen's result to the tab, which should then list the new test.
        tab.receive(request, screen)
        waitUntil { "Unit test 3" in tab.rows() }
        val test = stored("Unit test 3")
        assertEquals("2099-05-20 10:30", local(test.startTime!!))
        assertEquals(2, test.testType)
    }

    @Test
    fun onlineTestTakesStartEndAttemptsAndResultAtItsEnd() {
        tab = TestsTab(SEED)
        val screen = create("Mock test", R.id.rb_online_cms)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layout_date_time).visibility)
        fillOnlineTest(screen)
        // Result-at-end-time is the option left selected after results are turned on.
        assertTrue(screen.findViewById<android.widget.CompoundButton>(R.id.rb_result_at_end_time).isChecked)
        screen.click(R.id.btn_assign_test)
        waitUntil { screen.isFinishing }
        tab.receive(request, screen)
        waitUntil { "Mock test" in tab.rows() }
        val test = stored("Mock test")
        // With result at end time, the result time equals the end time of 11:00.
        assertEquals(listOf("2099-06-01 09:00", "2099-06-01 11:00", "2099-06-01 11:00"), listOf(test.startTime, test.endTime, test.resultTime).map { local(it!!) })
        // Attempts, result check and result SMS come back as 3, 1 and 1.
        assertEquals("3 1 1", "${test.numberOfAttempts} ${test.resultCheck} ${test.resultSMS}")
    }

    @Test
    fun linkTestSendsItsAttemptsAndRankOption() {
        tab = TestsTab(SEED)
        val screen = create("Link test", R.id.rb_online)
        screen.click(R.id.tv_date)
        // Month 6 is July; this link test takes a single date and time, which is stored as its end
        // time.
        pickDate(2099, 6, 1)
        screen.click(R.id.tv_time)
        pickTime(18, 0)
        // Unlimited attempts is stored as -1.
        screen.click(R.id.cb_unlimited_attempts)
        assertEquals(tab.app.getString(R.string.uncheck_to_set_attempts_limit), ShadowToast.getTextOfLatestToast())
        assertEquals(tab.app.getString(R.string.show_rank), screen.findViewById<TextView>(R.id.sw_show_result).text.toString())
        screen.click(R.id.sw_show_result)
        screen.click(R.id.btn_assign_test)
        waitUntil { screen.isFinishing }
        // Read straight from the server, with no tab.receive, once the screen finishes.
        val test = stored("Link test")
        assertEquals("2099-07-01 18:00", local(test.endTime!!))
        assertEquals("-1 1", "${test.numberOfAttempts} ${test.resultCheck}")
    }

    @Test
    fun mistakesAreRefusedWithTheirMessage() {
        tab = TestsTab(SEED)
        val offline = create("Unit test 4", R.id.rb_offline)
        // Assigning an offline test with no date set is refused.
        offline.click(R.id.btn_assign_test)
        assertEquals(tab.app.getString(R.string.select_date_time), ShadowToast.getTextOfLatestToast())
        offline.finish()

        val online = create("Link test", R.id.rb_online)
        assertEquals(View.GONE, online.findViewById<View>(R.id.layout_online_timings).visibility)
        online.click(R.id.tv_date)
        // A link test dated 2020 is refused as soon as its time is picked, before assign is
        // pressed.
        pickDate(2020, 0, 1)
        online.click(R.id.tv_time)
        pickTime(10, 0)
        assertEquals(tab.app.getString(R.string.online_test_time_should_after_current_time), ShadowToast.getTextOfLatestToast())
        // Each bad screen is finished so the next create() opens a fresh one.
        online.finish()

        val cms = create("Mock test", R.id.rb_online_cms)
        cms.click(R.id.tv_start_time)
        pickDate(2099, 5, 1)
        pickTime(11, 0)
        cms.click(R.id.tv_end_time)
        pickDate(2099, 5, 1)
        pickTime(9, 0)
        // An end of 9:00 before a start of 11:00 is refused on assign.
        cms.click(R.id.btn_assign_test)
        assertEquals(tab.app.getString(R.string.end_time_should_after_start_time), ShadowToast.getTextOfLatestToast())
        cms.click(R.id.sw_sms)
        assertEquals(tab.app.getString(R.string.sms_will_not_be_sent), ShadowToast.getTextOfLatestToast())
        // None of the refusals closed the screen.
        assertFalse(cms.isFinishing)
    }

    @Test
    fun aCustomResultDateAfterAFailedSaveLeavesTheEndTime() {
        tab = TestsTab(SEED)
        val screen = create("Mock test", R.id.rb_online_cms)
        fillOnlineTest(screen)
        // With the server gone, the save fails with a toast and the screen stays open.
        tab.server.stop()
        ShadowToast.reset()
        screen.click(R.id.btn_assign_test)
        waitUntil { ShadowToast.shownToastCount() > 0 }
        assertFalse(screen.isFinishing)
        screen.click(R.id.rb_custom_result_date)
        screen.click(R.id.layout_result_date)
        pickDate(2099, 5, 3)
        pickTime(10, 0)
        screen.click(R.id.tv_end_time)
        // The end-time picker still shows the 1st after the result date moved to 3 June, so the
        // result date has not overwritten the end date.
        assertEquals(1, (ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker.dayOfMonth)
    }

    private fun shadowResult(screen: CreateTestActivity) = org.robolectric.Shadows.shadowOf(screen).resultIntent

    companion object {
        /**
         * The batch's createdAt sets the earliest date the offline picker offers, and settings
         * turn SMS on for the school.
         */
        val SEED = """
            {"batchTests": [
               {"id": 1001, "batchId": 101, "testName": "Quiz 01", "tutorName": "Asha Rao", "testType": 1, "onlineTestType": 2,
                "startTime": "2099-01-10T04:30:00.000Z", "endTime": "2099-01-10T06:30:00.000Z", "attemptLimit": 2, "maxMarks": 40,
                "resultCheck": 1, "resultTime": "2099-01-11T04:30:00.000Z", "resultSMS": 1}],
             "testResults": [],
             "organization": {"id": 1, "name": "Test Academy", "appUrl": "https://example.com/app",
               "drawerOptions": [{"displayName": "My batches", "deeplinkModel": {"screen": "UTIL_BATCHES"}, "userTypes": [3]}]},
             "settings": {"smsEnabled": 1},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "email": "a@x.in"},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "email": "s@x.in"},
               {"id": 4, "name": "Priya Shah", "type": 1, "countryExt": "91", "mobile": "9000000004", "email": "p@x.in"}],
             "batches": [{"id": 101, "batchCode": "MATH10", "name": "Maths Class 10", "tutorUserId": 1, "studentUserIds": [2, 4], "createdAt": "2026-01-05"}]}
        """
    }
}
