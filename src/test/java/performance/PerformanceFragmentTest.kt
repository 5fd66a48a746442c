/*
 * Runs the profile screen's performance tab under Robolectric against a stub server seeded with
 * SEED. The tests check how results are listed, that bottom-sheet filters take effect only when
 * applied, that online tests open their solutions, and that each tab keeps its own filters. Every
 * test calls performanceTab first, because it sets the shared profile field that list, rows and
 * sheet all read. Filter changes go through sheet, tick and applyAndWait, which poll until the
 * listed titles match instead of waiting a fixed time. A new server is built with each test
 * instance and stopped after each test.
 */
package performance

import android.view.View
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.common.userprofile.UserProfileActivity
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity
import co.rios.vmkev.R
import co.rios.vmkev.pickDate
import co.rios.vmkev.showsAdapter
import co.rios.vmkev.signIn
import co.rios.vmkev.startServer
import co.rios.vmkev.waitUntil
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class PerformanceFragmentTest {

    /**
     * A getter, so each access reads the application Robolectric created for the running test
     * rather than one captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication
    /**
     * Started when the instance is built, and JUnit builds one instance per test, so every test
     * gets its own seeded server, which stopServer shuts down.
     */
    private val server = startServer(app, SEED)

    @After
    fun stopServer() = server.stop()

    /**
     * Set only by performanceTab; any helper that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var profile: UserProfileActivity

    /** The user of [mobile] opens the profile of [userId] (Ravi's by the tutor) and its performance tab at [position]; it waits for its tests. */
    private fun performanceTab(position: Int, mobile: String = "9000000001", userId: Int = 2): PerformanceFragment {
        // The default mobile belongs to the type-3 user in SEED, and the default userId 2 is a
        // type-1 user with marks on the batch tests.
        signIn(app, server, mobile)
        profile = Robolectric.buildActivity(UserProfileActivity::class.java, UserProfileActivity.createIntent(app, userId)).setup().get()
        // Both PERFORMANCE tabs from SEED must exist before selecting, otherwise getTabAt returns
        // null and the !! throws.
        waitUntil { profile.findViewById<TabLayout>(R.id.tab_layout).tabCount == 2 }
        profile.findViewById<TabLayout>(R.id.tab_layout).getTabAt(position)!!.select()
        // rows skips child 0, so this waits until at least one test row is bound below the header.
        waitUntil { rows().isNotEmpty() }
        // The cast fails if the selected tab hosts a fragment of another type under this tag.
        return profile.supportFragmentManager.findFragmentByTag("PERFORMANCE") as PerformanceFragment
    }

    private fun list() = profile.findViewById<RecyclerView>(R.id.performance_recycler)

    /**
     * Starts at 1 because child 0 is the filter header, which sheet clicks and which later shows
     * the filters-applied text. Only attached children are read, so the tall screen qualifier
     * keeps every seeded row on screen.
     */
    private fun rows() = list().let { l -> (1 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() } }

    /** Opens the filter sheet from the list's filter button. */
    private fun sheet(): View {
        list().getChildAt(0).performClick()
        waitUntil { true }
        // Returns the dialog's root view, reached through rg_time_group, so callers can find any
        // control in the sheet. The cast fails if the latest dialog is not a BottomSheetDialog.
        return (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.rg_time_group)!!.rootView
    }

    /** Ticks the list's item of [name], once the list has come and shows its ticks. */
    private fun View.tick(list: Int, name: String) {
        val items = findViewById<RecyclerView>(list)
        // singleOrNull gives null for no match and also for two boxes with the same text, so the
        // wait below holds until exactly one box carries the name.
        fun find() = (0 until items.childCount).map { items.getChildAt(it) as CheckBox }.singleOrNull { it.text.toString() == name }
        // Also waits for showsAdapter, so the click lands on a bound item rather than one about to
        // be replaced.
        waitUntil { find() != null && items.showsAdapter() }
        find()!!.performClick()
    }

    /**
     * Polls for list equality, so rows must match both the titles and their order.
     */
    private fun applyAndWait(sheet: View, rows: List<String>) {
        sheet.findViewById<View>(R.id.btn_apply_payment_filter).performClick()
        waitUntil { rows() == rows }
    }

    @Test
    fun batchTestsFilterOnApplyAndOpenTheirSolutions() {
        performanceTab(0)
        // Newest start time comes first. The unattempted test is absent because it has no mark
        // under user id 2.
        assertEquals(listOf("Algebra unit test", "Motion practice set", "Geometry paper"), rows())
        // Each result is the user's mark over maxMarks, e.g. 72 of 100 for test 9001 gives "72 /
        // 100".
        assertEquals(listOf("72 / 100", "17 / 20", "38 / 50"), (1..3).map { list().getChildAt(it).findViewById<TextView>(R.id.tv_result).text.toString() })

        // ticks count only once applied
        val sheet = sheet()
        sheet.tick(R.id.rv_Batches, "Maths Class 10")
        sheet.findViewById<CheckBox>(R.id.chk_onlinetest).performClick()
        waitUntil { true }
        // Ticking the batch and the online box changed nothing yet, so all three rows remain.
        assertEquals(3, rows().size)
        // Batch 101 keeps the algebra and geometry tests, and the online box then drops the
        // geometry test (testType 2), leaving only the testType 1 test.
        applyAndWait(sheet, listOf("Algebra unit test"))
        // Once a filter is applied, the header child is a TextView holding the filters_applied
        // string.
        assertEquals(app.getString(R.string.filters_applied), (list().getChildAt(0) as TextView).text.toString())

        // an online test opens its solution; an offline one has none to open
        list().getChildAt(1).performClick()
        val solution = shadowOf(app).nextStartedActivity
        assertEquals(CMSWebviewActivity::class.java.name, solution.component!!.className)
        // The URL is the solutionUrl that SEED gives test 9001.
        assertEquals("https://example.com/solutions/9001", solution.getStringExtra("PARAM_CMS_URL"))
        sheet().findViewById<View>(R.id.tv_clear_all_button).performClick()
        applyAndWait(sheet, listOf("Algebra unit test", "Motion practice set", "Geometry paper"))
        // Child 3 is the geometry paper, testType 2. It has a solutionUrl in SEED, yet tapping it
        // starts nothing.
        list().getChildAt(3).performClick()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun choicesClosedWithoutApplyAreNotApplied() {
        performanceTab(0)
        val sheet = sheet()
        sheet.tick(R.id.rv_Batches, "Maths Class 10")
        // Only batch 101's attempted tests remain; test 9005 of that batch has no mark for user 2.
        applyAndWait(sheet, listOf("Algebra unit test", "Geometry paper"))
        sheet().findViewById<CheckBox>(R.id.chk_offlinetest).performClick()
        sheet.findViewById<View>(R.id.radio_btn_one).performClick()
        sheet.findViewById<View>(R.id.iv_close).performClick()
        waitUntil { true }
        // The offline box and the preset radio were changed and then the sheet was closed with
        // iv_close, so reopening shows the box unchecked.
        assertEquals(false, sheet().findViewById<CheckBox>(R.id.chk_offlinetest).isChecked)
        // Applying again with the untouched choices gives the same two rows.
        applyAndWait(sheet, listOf("Algebra unit test", "Geometry paper"))

        // a preset picked over an applied custom range and closed leaves the range
        sheet().findViewById<View>(R.id.radio_btn_three).performClick()
        // The first pick is the range start and the second its end; only the geometry paper starts
        // inside it.
        profile.supportFragmentManager.pickDate(LocalDate.of(2026, 10, 1))
        profile.supportFragmentManager.pickDate(LocalDate.of(2026, 10, 10))
        // The list narrows without pressing apply once both dates are picked.
        waitUntil { rows() == listOf("Geometry paper") }
        sheet().findViewById<View>(R.id.radio_btn_one).performClick()
        sheet.findViewById<View>(R.id.iv_close).performClick()
        // A preset picked and then closed without applying leaves the custom range in force, so
        // only the geometry paper remains.
        applyAndWait(sheet(), listOf("Geometry paper"))
    }

    @Test
    fun courseTestsFilterByCourseAndDateRangeWhichStaysWithItsTab() {
        // Tab 1 is the course tests, viewed by the type-3 user for user id 4.
        performanceTab(1, "9000000001", 4)
        assertEquals(listOf("Recent course test", "Older course test"), rows())
        // a range picked after Clear all is sent
        val sheet = sheet()
        // more than five courses: the courses' own link shows more
        waitUntil { sheet.findViewById<View>(R.id.tv_courses_view_more_less).visibility == View.VISIBLE }
        sheet.findViewById<View>(R.id.tv_clear_all_button).performClick()
        sheet.tick(R.id.rv_courses, "Algebra crash course")
        sheet.findViewById<View>(R.id.radio_btn_one).performClick()
        // radio_btn_one keeps the test three days old and drops the one twenty days old, so the
        // recent test alone remains.
        applyAndWait(sheet, listOf("Recent course test"))

        // Priya has no batch tests: that tab says so, with no time option of its own applied
        val courseTab = profile.supportFragmentManager.findFragmentByTag("PERFORMANCE") as PerformanceFragment
        profile.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
        waitUntil { profile.findViewById<View>(R.id.empty_state_layout).visibility == View.VISIBLE }
        // the tab that has gone hears no more answers
        assertFalse(courseTab.presenter.isViewAttached)
        assertEquals(app.getString(R.string.your_ward_hasnt_attempted_any_test), profile.findViewById<TextView>(R.id.title).text.toString())
    }

    companion object {
        /**
         * Both dates are relative to today, so a preset range keeps the recent test and excludes
         * the older one on any run date.
         */
        private val recent = LocalDate.now().minusDays(3)
        private val older = LocalDate.now().minusDays(20)
        /**
         * Marks are keyed by user id as a string, and a test without a mark for the viewed user is
         * not listed. The joinToString adds purchases of courses 92 to 96 for user 4.
         */
        val SEED = """
            {"profileTabs": [
               {"tabCategory": "PERFORMANCE", "title": "Batch tests", "userTypes": [1], "subTabs": [{"id": 1, "name": "Batch test",
                 "filters": [{"key": "batchIdColl"}, {"key": "dateRange"}, {"key": "testType"}]}]},
               {"tabCategory": "PERFORMANCE", "title": "Course tests", "userTypes": [1], "subTabs": [{"id": 2, "name": "Course test",
                 "filters": [{"key": "courses"}, {"key": "dateRange"}, {"key": "testType"}]}]}],
             "profileSections": [],
             "profileTests": [
               {"id": 9001, "testName": "Algebra unit test", "testType": 1, "batchId": 101, "startTime": "2026-11-20T04:30:00.000Z", "maxMarks": 100,
                 "solutionUrl": "https://example.com/solutions/9001", "marks": {"2": 72}},
               {"id": 9002, "testName": "Geometry paper", "testType": 2, "batchId": 101, "startTime": "2026-10-05T04:30:00.000Z", "maxMarks": 50,
                 "solutionUrl": "https://example.com/solutions/9002", "marks": {"2": 38}},
               {"id": 9003, "testName": "Motion practice set", "testType": 3, "batchId": 102, "startTime": "2026-11-02T10:00:00.000Z", "maxMarks": 20, "marks": {"2": 17}},
               {"id": 9005, "testName": "Unattempted test", "testType": 1, "batchId": 101, "startTime": "2026-11-21T04:30:00.000Z", "maxMarks": 10, "marks": {"9": 5}},
               {"id": 9004, "testName": "Recent course test", "testType": 4, "courseId": 91, "startTime": "${recent}T06:00:00.000Z", "maxMarks": 20, "marks": {"2": 15, "4": 14}},
               {"id": 9006, "testName": "Older course test", "testType": 1, "courseId": 91, "startTime": "${older}T06:00:00.000Z", "maxMarks": 20, "marks": {"2": 11, "4": 9}}],
             "coursePurchases": [{"id": 701, "userId": 4, "courseId": 91, "name": "Algebra crash course", "price": 999, "purchasedOn": "2026-09-01T10:00:00.000Z"},
               ${(92..96).joinToString { "{\"id\": $it, \"userId\": 4, \"courseId\": $it, \"name\": \"Course $it\", \"purchasedOn\": \"2026-08-01T10:00:00.000Z\"}" }}],
             "organization": {"id": 1, "name": "Test Academy", "latestApkVersion": "1.0", "drawerOptions": []},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "details": {"premiumStatus": 1, "termsAccepted": 1}},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "details": {"studentId": 21}},
               {"id": 4, "name": "Priya Shah", "type": 1, "countryExt": "91", "mobile": "9000000004", "details": {"studentId": 22}}],
             "batches": [
               {"id": 101, "batchCode": "MATH10", "name": "Maths Class 10", "tutorUserId": 1, "studentUserIds": [2], "createdAt": "2026-01-05"},
               {"id": 102, "batchCode": "PHY11", "name": "Physics Class 11", "tutorUserId": 1, "studentUserIds": [2], "createdAt": "2026-02-10"}],
             "files": {}}
        """
    }
}
