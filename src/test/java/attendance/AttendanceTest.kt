/*
 * Robolectric tests that drive the attendance feature end to end against a StubServer loaded with
 * SEED. The tutor walks Home drawer, batch list and batch details into AttendanceActivity to load,
 * mark, edit and retry days. The student opens a per-month detail fragment to page months and rate
 * a class, and direct data-manager calls check the server's rejection messages. Every test must
 * start a server through openAttendance first, because that sets the lateinit server field that
 * stopServer and request counts read. The helpers poke views by id and then wait on isLoading, so
 * each assertion sees settled state.
 */
package attendance

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.BaseHomeActivity
import attendance2.AttendanceDetailActivity
import attendance2.AttendanceDetailFragment
import chart.PieChart
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.classplus.app.ui.tutor.batchdetails.BatchListActivity
import co.rios.vmkev.R
import co.rios.vmkev.pull
import co.rios.vmkev.signIn
import co.rios.vmkev.waitUntil
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.datepicker.MaterialDatePicker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rating.AttendanceRatingDialog
import server.StubServer
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Every test runs against a fixed 360dp by 1000dp screen configuration, whatever the host machine.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class AttendanceTest {

    /**
     * Set by openAttendance and reassigned by failThenRetry, so it always holds the most recently
     * started stub. Reading it before a test has started one throws.
     */
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication

    /**
     * Stops only the current server. After failThenRetry or a second tutorScreen, this is the
     * replacement, so any earlier server must be stopped by the test itself.
     */
    @After
    fun stopServer() = server.stop()

    /**
     * Pops queued start intents until nextStartedActivity returns null, then reverses the popped
     * order. Draining also clears the queue, so callers using single() assert that exactly one
     * activity started since the previous call.
     */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

    /** Home → drawer "My batches" → "Maths Class 10" → its Attendance button: the screen it opens. */
    private fun openAttendance(mobile: String): Intent {
        // A fresh stub at the app's configured base URL, seeded anew, so no test sees another
        // test's writes.
        server = StubServer.start(app.getString(R.string.api_base_url), SEED)
        // The mobile picks the seed user: the tutor's number is user 1 (type 3, tutor of batch
        // 101), and the other is user 2 (type 1, a student of that batch).
        signIn(app, server, mobile)
        val home = Robolectric.buildActivity(BaseHomeActivity::class.java).setup().get()
        // The drawer's "My batches" entry comes from the organization's drawerOptions, whose
        // userTypes 1 and 3 admit both student and tutor, so the org response must arrive before
        // the list is read.
        waitUntil { home.getViewModel().getOrgDetailsResponse().value != null }
        home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        waitUntil { true }
        val options = home.binding.rvDrawerOptions
        // Discards intents queued while building Home, so the single() after the click sees only
        // the batch list launch.
        started()
        (0 until options.childCount).map { options.getChildAt(it) as TextView }.first { it.text == "My batches" }.performClick()
        val list = Robolectric.buildActivity(BatchListActivity::class.java, started().single()).setup().get()
        val rows = list.findViewById<LinearLayout>(R.id.ll_batches)
        // Batch rows arrive asynchronously; clicking before one exists would make first() throw.
        waitUntil { rows.childCount > 0 }
        (0 until rows.childCount).map { rows.getChildAt(it) as TextView }.first { it.text == "Maths Class 10" }.performClick()
        val details = Robolectric.buildActivity(BatchDetailsActivity::class.java, started().single()).setup().get()
        // Both the batch's created date and its code must be bound before the Attendance button is
        // pressed.
        waitUntil { details.batch?.getCreatedDate() != null && details.findViewById<TextView>(R.id.tv_batch_code).text.isNotEmpty() }
        details.findViewById<View>(R.id.btn_attendance).performClick()
        // Returns the intent unlaunched, so the tutor path builds AttendanceActivity from it and
        // the student path hands it to detailScreen.
        return started().single()
    }

    private fun tutorScreen(): AttendanceActivity {
        val screen = Robolectric.buildActivity(AttendanceActivity::class.java, openAttendance("9000000001")).setup().get()
        // A non-empty marked summary alongside not loading shows the initial day load has
        // finished, not just started.
        waitUntil { !screen.isLoading() && screen.findViewById<TextView>(R.id.tv_marked).text.isNotEmpty() }
        return screen
    }

    /** Chooses a date, class (by name) and status, then Show; waits for the answer. */
    private fun AttendanceActivity.show(date: String, className: String? = null, status: Int = 0) {
        findViewById<EditText>(R.id.et_date).setText(date)
        val classes = findViewById<Spinner>(R.id.sp_class)
        // With no name, position 0 is used; in these tests that is the whole-day entry backed by
        // seed rows with classId -1. A name absent from the spinner makes first() throw
        // NoSuchElementException.
        classes.setSelection(className?.let { name -> (0 until classes.count).first { classes.getItemAtPosition(it) == name } } ?: 0)
        // Judging by the assertions, index 0 shows everyone, 1 only those present and 2 only those
        // absent.
        findViewById<Spinner>(R.id.sp_status).setSelection(status)
        click(R.id.btn_load)
    }

    private fun AttendanceActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        waitUntil { !isLoading() }
    }

    /** The students shown: "name ✓" when ticked present. */
    private fun AttendanceActivity.students(): List<String> = findViewById<LinearLayout>(R.id.ll_students).let { ll ->
        (0 until ll.childCount).map { ll.getChildAt(it) }.map {
            // Each row becomes its name, with " ✓" appended only when the present box is ticked,
            // so one list compares both roster and marks.
            it.findViewById<TextView>(R.id.tv_student_name).text.toString() + if (it.findViewById<CheckBox>(R.id.cb_present).isChecked) " ✓" else ""
        }
    }

    /**
     * Sets the box on the first row with that name and throws if none matches. Nothing reaches the
     * server until submit is clicked.
     */
    private fun AttendanceActivity.tick(name: String, present: Boolean) = findViewById<LinearLayout>(R.id.ll_students).let { ll ->
        (0 until ll.childCount).map { ll.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_student_name).text == name }
            .findViewById<CheckBox>(R.id.cb_present).isChecked = present
    }

    private fun AttendanceActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun tutorLoadsADayWithAndWithoutAClassFilteredByStatus() {
        // Whole day of this month's first: records 3 and 4 give student 2 present and student 4
        // absent, with topic "Fractions". Algebra (class 501) records 5 and 6 invert that and have
        // no day entry, so the topic is empty.
        val screen = tutorScreen()
        screen.show("$THIS-01")
        assertEquals(listOf("Ravi Kumar ✓", "Priya Shah"), screen.students())
        assertEquals("Marked: 1 present, 1 absent", screen.text(R.id.tv_marked))
        assertEquals("Fractions", screen.text(R.id.et_topic))
        screen.show("$THIS-01", "Algebra")
        assertEquals(listOf("Ravi Kumar", "Priya Shah ✓"), screen.students())
        assertEquals("", screen.text(R.id.et_topic))
        // Status 1 keeps only the present row. The previous month's Algebra day with status 2
        // keeps record 2, and that day's smsSent 1 shows the SMS note.
        screen.show("$THIS-01", "Algebra", status = 1)
        assertEquals(listOf("Priya Shah ✓"), screen.students())
        screen.show("$LAST-10", "Algebra", status = 2)
        assertEquals(listOf("Priya Shah"), screen.students())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_sms_sent).visibility)
    }

    @Test
    fun tutorMarksAttendanceThenEditsIt() {
        val screen = tutorScreen()
        // Geometry (class 502) has no records, so the screen reports it unmarked and offers to
        // mark it.
        screen.show("$THIS-02", "Geometry")
        assertEquals("Not marked yet", screen.text(R.id.tv_marked))
        assertEquals("Mark attendance", screen.text(R.id.btn_submit))
        screen.tick("Priya Shah", false)
        screen.findViewById<EditText>(R.id.et_topic).setText("Triangles")
        // The first submit creates the marks, which flips the button to update and keeps the SMS
        // note hidden, because cb_sms was not ticked.
        screen.click(R.id.btn_submit)
        assertEquals("Attendance marked", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Ravi Kumar ✓", "Priya Shah"), screen.students())
        assertEquals("Triangles", screen.text(R.id.et_topic))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_sms_sent).visibility)
        assertEquals("Update attendance", screen.text(R.id.btn_submit))
        screen.tick("Priya Shah", true)
        screen.tick("Ravi Kumar", false)
        screen.findViewById<CheckBox>(R.id.cb_sms).isChecked = true
        // The second submit sends the edit, with SMS now requested, which is why the note becomes
        // visible.
        screen.click(R.id.btn_submit)
        assertEquals("Attendance updated", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Ravi Kumar", "Priya Shah ✓"), screen.students())
        assertEquals("Marked: 1 present, 1 absent", screen.text(R.id.tv_marked))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_sms_sent).visibility)
        // The prefix filter skips unrelated traffic such as sign-in, so this asserts exactly one
        // create (POST) then one update (PUT) for batch 101.
        assertEquals(listOf("POST v2/attendance/batches/101", "PUT v2/attendance/batches/101"),
            server.requests.filter { it.startsWith("POST v2/att") || it.startsWith("PUT") })
    }

    @Test
    fun tutorAddsATopicThenUpdatesIt() {
        val screen = tutorScreen()
        // Algebra on this month's first has no day entry, so the button offers to add a topic
        // rather than update one.
        screen.show("$THIS-01", "Algebra")
        assertEquals("Add topic", screen.text(R.id.btn_save_topic))
        screen.findViewById<EditText>(R.id.et_topic).setText("Quadratics")
        screen.click(R.id.btn_save_topic)
        assertEquals("Topic added", ShadowToast.getTextOfLatestToast())
        assertEquals("Quadratics", screen.text(R.id.et_topic))
        assertEquals("Update topic", screen.text(R.id.btn_save_topic))
        screen.findViewById<EditText>(R.id.et_topic).setText("Quadratic roots")
        screen.click(R.id.btn_save_topic)
        assertEquals("Topic updated", ShadowToast.getTextOfLatestToast())
        // Topics are stored per class, so saving Algebra's topic leaves the whole-day "Fractions"
        // unchanged.
        screen.show("$THIS-01")
        assertEquals("Fractions", screen.text(R.id.et_topic))
        screen.show("$THIS-01", "Algebra")
        assertEquals("Quadratic roots", screen.text(R.id.et_topic))
    }

    /** The server goes away; the failure's message shows; Retry (server back) repeats the call as it was. */
    private fun AttendanceActivity.failThenRetry(action: () -> Unit) {
        // With the stub down, the action's request fails and the screen must show an AlertDialog
        // carrying the error.
        server.stop()
        action()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The replacement server is reseeded from SEED, so writes made earlier in the test are
        // gone. The tutor signs in again against it before Retry is pressed.
        server = StubServer.start(app.getString(R.string.api_base_url), SEED)
        signIn(app, server, "9000000001")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !isLoading() }
    }

    @Test
    fun aFailedRequestShowsItsErrorAndRetryRepeatsIt() {
        val screen = tutorScreen()
        // The retried load is Algebra with status 2 on this month's first, which leaves only
        // record 5, student 2 absent.
        screen.failThenRetry { screen.show("$THIS-01", "Algebra", status = 2) }
        assertEquals(listOf("Ravi Kumar"), screen.students())
        screen.show("$THIS-01", "Algebra")
        screen.tick("Ravi Kumar", true)
        // The retried submit edits existing seed records, so the toast is the update message;
        // after it both Algebra students show ticked.
        screen.failThenRetry { screen.click(R.id.btn_submit) }
        assertEquals("Attendance updated", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Ravi Kumar ✓", "Priya Shah ✓"), screen.students())
    }

    private fun detailScreen(intent: Intent): AttendanceDetailFragment {
        val host = Robolectric.buildActivity(AttendanceDetailActivity::class.java, intent).setup().get()
        // The detail screen lives in a fragment found by its TAG. Loading is done once total days
        // are bound and no refresh spinner is showing.
        val fragment = host.supportFragmentManager.findFragmentByTag(AttendanceDetailFragment.TAG) as AttendanceDetailFragment
        waitUntil { fragment.text(R.id.tv_total_days).isNotEmpty() && !fragment.swipe().isRefreshing }
        return fragment
    }

    private fun AttendanceDetailFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun AttendanceDetailFragment.swipe() = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_lay)
    private fun AttendanceDetailFragment.rows(): List<View> = requireView().findViewById<RecyclerView>(R.id.rv_attendance).let { list ->
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { list.getChildAdapterPosition(it) }
    }
    /**
     * Date, status, topic and rating joined by " | "; an empty topic yields the double space seen
     * in the assertions.
     */
    private fun AttendanceDetailFragment.records() = rows().map { row ->
        listOf(R.id.tv_date, R.id.tv_status, R.id.tv_topic, R.id.tv_rating).joinToString(" | ") { row.findViewById<TextView>(it).text }
    }
    private fun AttendanceDetailFragment.month() =
        listOf(R.id.tv_month_display, R.id.tv_progress_percentage, R.id.tv_days_in_ratio).map { text(it) } + records()
    private fun AttendanceDetailFragment.tap(id: Int) {
        requireView().findViewById<View>(id).performClick()
        // Waits on the presenter, not the swipe spinner, since month paging goes through the
        // presenter.
        waitUntil { !presenter.isLoading() }
    }

    @Test
    fun studentSeesTheirMonthsWithinTheBatchsBounds() {
        val fragment = detailScreen(openAttendance("9000000002"))
        // Student 2 has records 1, 3 and 5, with 1 and 3 present: 2 of 3 days, which the pie
        // rounds to 67 and 33.
        assertEquals(listOf("2", "3"), listOf(fragment.text(R.id.tv_present_days), fragment.text(R.id.tv_total_days)))
        assertEquals(listOf(67, 33), fragment.requireView().findViewById<PieChart>(R.id.pc_attendance).values.map { it.roundToInt() })
        assertEquals(listOf(title(THIS), "50% this month", "1 of 2 days", "$THIS-01 | Present | Fractions | Rate this class",
            "$THIS-01 · Algebra | Absent |  | Rate this class"), fragment.month())
        // This month is the upper bound, so paging forward leaves the title unchanged.
        fragment.tap(R.id.iv_next_month)
        assertEquals(title(THIS), fragment.text(R.id.tv_month_display))
        fragment.tap(R.id.iv_previous_month)
        // Last month holds only record 1: present, 1 of 1, 100%, already rated 4.
        assertEquals(listOf(title(LAST), "100% this month", "1 of 1 days", "$LAST-10 · Algebra | Present | Linear equations | Rated 4/5"), fragment.month())
        fragment.tap(R.id.iv_previous_month)
        // The batch was created the month before last, so that month shows 0 of 0 days and the
        // syllabus error. It is also the lower bound, and a further tap back stays there.
        assertEquals(listOf(title(LAST.minusMonths(1)), "0% this month", "0 of 0 days"), fragment.month())
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.tv_syllabus_error).visibility)
        fragment.tap(R.id.iv_previous_month)
        assertEquals(title(LAST.minusMonths(1)), fragment.text(R.id.tv_month_display))

        fragment.tap(R.id.iv_calendar)
        @Suppress("UNCHECKED_CAST")
        val picker = fragment.childFragmentManager.findFragmentByTag("TAG_DATE_PICKER") as MaterialDatePicker<Long>
        // The picker's private listener set is read by reflection so a positive click can be
        // simulated with a chosen time. A timestamp one month back selects last month.
        val listeners = MaterialDatePicker::class.java.getDeclaredField("onPositiveButtonClickListeners").apply { isAccessible = true }.get(picker) as Set<*>
        val lastMonth = java.util.Calendar.getInstance().apply { add(java.util.Calendar.MONTH, -1) }.timeInMillis
        listeners.forEach { (it as com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener<Long>).onPositiveButtonClick(lastMonth) }
        waitUntil { !fragment.presenter.isLoading() }
        assertEquals(title(LAST), fragment.text(R.id.tv_month_display))
        assertEquals("1 of 1 days", fragment.text(R.id.tv_days_in_ratio))

        // Counts this student's attendance fetches so the pull can be shown to cause exactly one
        // more.
        val before = server.requests.count { it.startsWith("GET v2/attendance/batches/101/students/2") }
        fragment.swipe().pull()
        waitUntil { !fragment.swipe().isRefreshing }
        assertEquals(before + 1, server.requests.count { it.startsWith("GET v2/attendance/batches/101/students/2") })
        assertEquals("1 of 1 days", fragment.text(R.id.tv_days_in_ratio))
    }

    @Test
    fun studentRatesAnUnratedClassAndTutorSeesTheRemark() {
        val fragment = detailScreen(openAttendance("9000000002"))
        // Row 0 is this month's whole-day record 3, present and unrated, so tapping it opens the
        // rating dialog instead of the details sheet.
        fragment.rows()[0].performClick()
        waitUntil { true }
        val dialog = fragment.childFragmentManager.findFragmentByTag(AttendanceRatingDialog.TAG) as AttendanceRatingDialog
        dialog.requireView().findViewById<RatingBar>(R.id.rating_bar).rating = 5f
        dialog.requireView().findViewById<EditText>(R.id.et_feedback).setText("Loved it")
        dialog.requireView().findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Thanks for your rating" && !fragment.presenter.isLoading() }
        // After the rating is accepted, the row reads "Rated 5/5", and tapping it again opens the
        // bottom sheet. Record 3 has no remark, so the remark block stays hidden.
        assertEquals("$THIS-01 | Present | Fractions | Rated 5/5", fragment.records()[0])
        fragment.rows()[0].performClick()
        waitUntil { true }
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals(listOf("Loved it", "Topic: Fractions"), listOf(R.id.tv_feedback, R.id.tv_subject).map { sheet.findViewById<TextView>(it)!!.text.toString() })
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.layout_remark)!!.visibility)

        // Stopped here because tutorScreen starts and assigns a new server without stopping the
        // old one. The new seed drops the rating just given.
        server.stop()
        val screen = tutorScreen()
        screen.show("$LAST-10", "Algebra")
        // Tapping a student's name starts one activity, the same detail screen, now viewed by the
        // tutor for that student.
        screen.findViewById<LinearLayout>(R.id.ll_students).getChildAt(0).findViewById<View>(R.id.tv_student_name).performClick()
        val tutorView = detailScreen(started().single())
        // The tutor's view opens on this month; one step back reaches record 1, with its feedback,
        // topic and remark.
        tutorView.tap(R.id.iv_previous_month)
        tutorView.rows()[0].performClick()
        waitUntil { true }
        val details = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals(listOf("Clear", "Topic: Linear equations", "Remark: Attentive"),
            listOf(R.id.tv_feedback, R.id.tv_subject, R.id.tv_remark).map { details.findViewById<TextView>(it)!!.text.toString() })
    }

    @Test
    fun ratingsAreStudentsOwnOnceAndOnlyTutorsTakeAttendance() {
        openAttendance("9000000002")
        val dataManager = app.dataManager
        val token = dataManager.getAccessToken()
        // blockingFirst rethrows the call's error; the cast assumes a RetrofitException. If the
        // call succeeds the result is null, and the assertion fails.
        fun rate(id: Int, stars: Int) = runCatching {
            dataManager.rateAttendance(token, id, com.google.gson.JsonObject().apply { addProperty("rating", stars) }).blockingFirst()
        }.exceptionOrNull()?.let { (it as co.classplus.app.data.network.retrofit.RetrofitException).getErrorMessage() }
        // Record 3 with 0 stars is out of range. Record 2 belongs to student 4, not user 2, and
        // record 1 already carries a rating of 4.
        assertEquals("Rate from 1 to 5 stars", rate(3, 0))
        assertEquals("Only the student rates a class", rate(2, 3))
        assertEquals("You have already rated this class", rate(1, 3))
        // Signed in as the student, asking for the batch's attendance must be refused.
        assertEquals("Only the batch's tutor takes attendance", runCatching {
            dataManager.getAttendance(token, 101, "$THIS-01", null, 0).blockingFirst()
        }.exceptionOrNull()?.let { (it as co.classplus.app.data.network.retrofit.RetrofitException).getErrorMessage() })
    }

    companion object {
        /**
         * Fixed once per class load, so the seed dates and every expected string derive from the
         * same month.
         */
        private val THIS: YearMonth = YearMonth.now()
        private val LAST: YearMonth = THIS.minusMonths(1)
        /**
         * Uses the default locale and the pattern the month header shows, so titles compare equal
         * to the screen text.
         */
        private fun title(month: YearMonth) = month.format(DateTimeFormatter.ofPattern("MMMM, yyyy", Locale.getDefault()))

        /**
         * The dollar expressions are interpolated, so every record date is relative to the current
         * month. A classId of -1 marks whole-day rows not tied to a class. The days entries hold
         * each day and class topic and its smsSent flag. The batch's createdAt sets the earliest
         * month the detail screen can page to.
         */
        private val SEED = """
            {"attendance": {"classes": [{"id": 501, "batchId": 101, "name": "Algebra"}, {"id": 502, "batchId": 101, "name": "Geometry"}],
               "records": [
                 {"id": 1, "batchId": 101, "date": "$LAST-10", "classId": 501, "studentUserId": 2, "isPresent": 1, "remark": "Attentive", "rating": 4, "feedback": "Clear"},
                 {"id": 2, "batchId": 101, "date": "$LAST-10", "classId": 501, "studentUserId": 4, "isPresent": 0, "rating": 0},
                 {"id": 3, "batchId": 101, "date": "$THIS-01", "classId": -1, "studentUserId": 2, "isPresent": 1, "rating": 0},
                 {"id": 4, "batchId": 101, "date": "$THIS-01", "classId": -1, "studentUserId": 4, "isPresent": 0, "rating": 0},
                 {"id": 5, "batchId": 101, "date": "$THIS-01", "classId": 501, "studentUserId": 2, "isPresent": 0, "rating": 0},
                 {"id": 6, "batchId": 101, "date": "$THIS-01", "classId": 501, "studentUserId": 4, "isPresent": 1, "rating": 0}],
               "days": [{"batchId": 101, "date": "$LAST-10", "classId": 501, "topicName": "Linear equations", "smsSent": 1},
                 {"batchId": 101, "date": "$THIS-01", "classId": -1, "topicName": "Fractions", "smsSent": 0}]},
             "organization": {"id": 1, "name": "Test Academy", "appUrl": "https://example.com/app",
               "drawerOptions": [{"displayName": "My batches", "deeplinkModel": {"screen": "UTIL_BATCHES"}, "userTypes": [1, 3]}]},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "email": "a@x.in"},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "email": "s@x.in"},
               {"id": 4, "name": "Priya Shah", "type": 1, "countryExt": "91", "mobile": "9000000004", "email": "p@x.in"}],
             "batches": [{"id": 101, "batchCode": "MATH10", "name": "Maths Class 10", "tutorUserId": 1, "studentUserIds": [2, 4],
               "createdAt": "${LAST.minusMonths(1)}-05"}]}
        """
    }
}
