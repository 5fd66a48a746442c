/*
 * Tests the assignments tab of a student's profile, as the tutor sees it, against a test server
 * seeded with assignments, batches and a course purchase. assignmentsTab signs in as user 1, opens
 * user 2's profile and waits until his four assignments are listed; the fifth assignment belongs
 * to a batch he is not in and never shows. The filter bottom sheet opens when the list's first
 * child, the filter header, is tapped. applyAndWait taps Apply and waits for the expected titles,
 * so every filter step is checked by the rows it leaves.
 */
package app.ui.assignment

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.common.userprofile.UserProfileActivity
import co.classplus.app.ui.common.webview.WebViewActivity
import co.rios.vmkev.R
import co.rios.vmkev.pickDate
import co.rios.vmkev.pull
import co.rios.vmkev.showsAdapter
import co.rios.vmkev.signIn
import co.rios.vmkev.startServer
import co.rios.vmkev.waitUntil
import com.google.android.material.bottomsheet.BottomSheetDialog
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
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class AssignmentListFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication
    /**
     * Started in a field initialiser, so each test gets its own server, which the After hook
     * stops.
     */
    private val server = startServer(app, SEED)

    @After
    fun stopServer() = server.stop()

    private lateinit var profile: UserProfileActivity

    private val all = listOf("Course project", "Geometry proofs", "Kinematics problems", "Linear equations worksheet")

    /** The tutor opens Ravi's profile on its assignments tab and waits for all his assignments. */
    private fun assignmentsTab() {
        signIn(app, server, "9000000001")
        profile = Robolectric.buildActivity(UserProfileActivity::class.java, UserProfileActivity.createIntent(app, 2)).setup().get()
        waitUntil { rows().sorted() == all }
    }

    private fun list() = profile.findViewById<RecyclerView>(R.id.rv_assignments)

    /**
     * Starts at child 1 because child 0 is the filter header and not an assignment; the nullable
     * lookups return an empty list while the list view is not there.
     */
    private fun rows() = profile.findViewById<RecyclerView?>(R.id.rv_assignments)?.let { l ->
        (1 until l.childCount).mapNotNull { l.getChildAt(it).findViewById<TextView?>(R.id.tv_title)?.text?.toString() }
    }.orEmpty()

    private fun row(title: String) = (1 until list().childCount).map { list().getChildAt(it) }
        .single { it.findViewById<TextView?>(R.id.tv_title)?.text?.toString() == title }

    /**
     * Tapping the header opens a bottom sheet; the root view of its time group is returned so that
     * every control in the sheet can be found from it. The always-true wait is a single pass
     * through waitUntil before the dialog is read.
     */
    private fun sheet(): View {
        list().getChildAt(0).performClick()
        waitUntil { true }
        return (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.rg_time_group)!!.rootView
    }

    /** The list's item of [name], once the list has come and shows its ticks. */
    private fun View.item(list: Int, name: String): CheckBox {
        val items = findViewById<RecyclerView>(list)
        fun find() = (0 until items.childCount).map { items.getChildAt(it) as CheckBox }.singleOrNull { it.text.toString() == name }
        // A matching box is not enough on its own: the list must also satisfy showsAdapter before
        // the box is returned.
        waitUntil { find() != null && items.showsAdapter() }
        return find()!!
    }

    private fun applyAndWait(sheet: View, rows: List<String>) {
        waitUntil { true }
        sheet.findViewById<View>(R.id.btn_apply_payment_filter).performClick()
        waitUntil { rows().sorted() == rows }
    }

    @Test
    fun assignmentsFilterByBatchAndTypeAndOpen() {
        assignmentsTab()
        // User 2 is in submittedBy of the worksheet only, so the worksheet reads Submitted and the
        // proofs Pending.
        assertEquals("Submitted", row("Linear equations worksheet").findViewById<TextView>(R.id.tv_result).text.toString())
        assertEquals("Pending", row("Geometry proofs").findViewById<TextView>(R.id.tv_result).text.toString())

        val sheet = sheet()
        // The batch together with the offline type leaves one row: of the two assignments in that
        // batch, only the one with testType 2 remains.
        sheet.item(R.id.rv_Batches, "Maths Class 10").performClick()
        sheet.findViewById<CheckBox>(R.id.chk_offlinetest).performClick()
        applyAndWait(sheet, listOf("Geometry proofs"))

        row("Geometry proofs").performClick()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, open.component!!.className)
        assertEquals("https://example.com/assignments/8002", open.getStringExtra(WebViewActivity.EXTRA_URL))
    }

    @Test
    fun courseFilterHasItsOwnSelectAllEndsEmptyAndGoesOnRefresh() {
        assignmentsTab()
        var sheet = sheet()
        // Waits for the course list to load before the select-all taps.
        sheet.item(R.id.rv_courses, "Algebra crash course")
        // The general select-all is tapped on here and off again below, around the course
        // select-all, to show that the course list keeps its own selection.
        sheet.findViewById<View>(R.id.tv_select_all).performClick()
        sheet.findViewById<View>(R.id.tv_courses_select_all).performClick()
        waitUntil { true }
        assertTrue(sheet.item(R.id.rv_courses, "Algebra crash course").isChecked)
        sheet.findViewById<View>(R.id.tv_select_all).performClick()
        // With only the course ticked, the course's own assignment is the only row.
        applyAndWait(sheet, listOf("Course project"))

        // no offline assignment in the course: the filter's empty state
        sheet = sheet()
        // Offline on top of the course matches nothing, so the list gives way to the empty state,
        // whose title is checked.
        sheet.findViewById<CheckBox>(R.id.chk_offlinetest).performClick()
        applyAndWait(sheet, emptyList())
        assertEquals(app.getString(R.string.your_filters_returned_no_results), profile.findViewById<TextView>(R.id.title).text.toString())

        // a range picked after Clear all is sent
        sheet = sheet()
        sheet.findViewById<View>(R.id.tv_clear_all_button).performClick()
        // radio_btn_one is a preset range; after Clear all, only the assignment dated three days
        // back falls inside it.
        sheet.findViewById<View>(R.id.radio_btn_one).performClick()
        applyAndWait(sheet, listOf("Geometry proofs"))

        // a refresh drops the filters, the course too: a range picked next is sent alone
        sheet = sheet()
        sheet.findViewById<View>(R.id.tv_clear_all_button).performClick()
        sheet.item(R.id.rv_courses, "Algebra crash course").performClick()
        applyAndWait(sheet, listOf("Course project"))
        // The refresh must clear every filter, the course included, and put the header back to its
        // plain label.
        profile.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).pull()
        waitUntil { rows().sorted() == all }
        assertEquals(app.getString(R.string.filter), (list().getChildAt(0) as TextView).text.toString())
        // A custom range set with two picked dates, the second being today; only the two rows
        // inside it may remain, which shows that the course filter was not sent again.
        sheet().findViewById<View>(R.id.radio_btn_three).performClick()
        profile.supportFragmentManager.pickDate(LocalDate.of(2026, 11, 20))
        profile.supportFragmentManager.pickDate(LocalDate.now())
        waitUntil { rows().sorted() == listOf("Geometry proofs", "Linear equations worksheet") }

        // a preset picked over the applied range and closed leaves the range
        sheet = sheet()
        // A preset tapped and the sheet closed without Apply; reopening and applying must keep the
        // custom range's two rows.
        sheet.findViewById<View>(R.id.radio_btn_one).performClick()
        sheet.findViewById<View>(R.id.iv_close).performClick()
        applyAndWait(sheet(), listOf("Geometry proofs", "Linear equations worksheet"))
    }

    companion object {
        /**
         * Assignment 8002 is dated relative to today so it stays three days old whenever the test
         * runs; the other dates are fixed. Assignment 8005 is in a batch with no students.
         */
        val SEED = """
            {"profileTabs": [{"tabCategory": "ASSIGNMENTS", "title": "Assignments", "userTypes": [1],
               "filters": [{"key": "batchIdColl"}, {"key": "courses"}, {"key": "dateRange"}, {"key": "testType"}]}],
             "profileSections": [],
             "profileAssignments": [
               {"id": 8001, "title": "Linear equations worksheet", "testType": 1, "batchId": 101, "assignedOn": "2026-11-25", "url": "https://example.com/assignments/8001", "submittedBy": [2]},
               {"id": 8002, "title": "Geometry proofs", "testType": 2, "batchId": 101, "assignedOn": "${LocalDate.now().minusDays(3)}", "url": "https://example.com/assignments/8002", "submittedBy": []},
               {"id": 8003, "title": "Kinematics problems", "testType": 1, "batchId": 102, "assignedOn": "2026-10-12", "url": "https://example.com/assignments/8003", "submittedBy": []},
               {"id": 8004, "title": "Course project", "testType": 1, "courseId": 91, "assignedOn": "2026-10-01", "url": "https://example.com/assignments/8004", "submittedBy": []},
               {"id": 8005, "title": "Other batch work", "testType": 1, "batchId": 103, "assignedOn": "2026-10-02", "url": "https://example.com/assignments/8005", "submittedBy": []}],
             "coursePurchases": [{"id": 701, "userId": 2, "courseId": 91, "name": "Algebra crash course", "price": 999, "purchasedOn": "2026-09-01T10:00:00.000Z"}],
             "organization": {"id": 1, "name": "Test Academy", "latestApkVersion": "1.0", "drawerOptions": []},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "details": {"premiumStatus": 1, "termsAccepted": 1}},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "details": {"studentId": 21}}],
             "batches": [
               {"id": 101, "batchCode": "MATH10", "name": "Maths Class 10", "tutorUserId": 1, "studentUserIds": [2], "createdAt": "2026-01-05"},
               {"id": 102, "batchCode": "PHY11", "name": "Physics Class 11", "tutorUserId": 1, "studentUserIds": [2], "createdAt": "2026-02-10"},
               {"id": 103, "batchCode": "CHEM12", "name": "Chemistry Class 12", "tutorUserId": 1, "studentUserIds": [], "createdAt": "2026-02-11"}],
             "files": {}}
        """
    }
}
