/*
 * Drives the test-performance screen end to end under Robolectric. Each test builds a TestsTab
 * over the seeded JSON, taps one test's row, and starts TestPerformanceActivity from the intent
 * that tap produced. It then reads text views, the grade chart and the students list. The list is
 * measured by hand at a fixed size so that students() can read every bound row as a child. Intents
 * the screen starts are checked through tab.started(), which is called once before a click so that
 * the call after it returns only that click's intent. The seed fixes every expected number: eleven
 * of twelve students have marks in the offline test, two in the online one, and none in the third.
 */
package co.classplus.app.ui.tutor.testdetails

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import chart.BarChart
import co.classplus.app.ui.common.leaderboard.LeaderBoardActivity
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity
import co.classplus.app.ui.tutor.createtest.CreateTestActivity
import co.classplus.app.ui.tutor.createtest.TestsTab
import co.rios.vmkev.R
import co.rios.vmkev.waitUntil
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class TestPerformanceActivityTest {

    /**
     * Set by open(), and each open() replaces it. stop() only stops the last tab's server, so a
     * test that opens a second screen stops the earlier server itself.
     */
    private lateinit var tab: TestsTab

    @After
    fun stop() = tab.server.stop()

    /** The tests tab → a tap on the test → its statistics loaded. */
    private fun open(name: String): TestPerformanceActivity {
        // A fresh tab per screen gives each call its own server, seeded from SEED.
        tab = TestsTab(SEED)
        // Called before the row tap so that the started() after the tap holds just the intent the
        // tap produced, which single() requires.
        tab.started()
        tab.rows().getValue(name).performClick()
        // setup() takes the activity through create, start and resume.
        val screen = Robolectric.buildActivity(TestPerformanceActivity::class.java, tab.started().single()).setup().get()
        // Statistics come from the server on other threads, so the main looper is idled until the
        // fragment is attached and the students list is inflated.
        waitUntil { screen.supportFragmentManager.fragments.isNotEmpty() && screen.findViewById<View?>(R.id.rv_students) != null }
        return screen
    }

    private fun TestPerformanceActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The students' rows on screen: "name marks grade". */
    private fun TestPerformanceActivity.students(): List<String> {
        val list = findViewById<RecyclerView>(R.id.rv_students)
        // An exact height of 5000 px gives the list room to bind many rows at once, so childCount
        // counts the loaded rows rather than only those a screen would show.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        // Each row becomes its name, marks and grade texts joined by spaces. An empty grade leaves
        // a trailing space, as in the expected row for the student without marks.
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            listOf(R.id.tv_name, R.id.tv_marks, R.id.tv_grade).joinToString(" ") { row.findViewById<TextView>(it).text.toString() }
        }
    }

    private fun TestPerformanceActivity.sortBy(id: Int, first: String) {
        findViewById<View>(id).performClick()
        // Waiting on the first row's prefix lets the new order settle after the click. firstOrNull
        // keeps an empty list from throwing while it refills.
        waitUntil { students().firstOrNull()?.startsWith(first) == true }
    }

    @Test
    fun statisticsShowAppearedAveragesAndGradesOrTheEmptyState() {
        val offline = open("Unit test")
        // Eleven of the twelve seeded students have a mark, hence 11 appeared out of /12. Their
        // marks sum to 135, and 135 / 11 = 12.27, shown against a maximum of 20.00.
        assertEquals(listOf("11", "/12", "Max. marks", "20.00", "12.27", " /20.00", "C"),
            listOf(R.id.tv_appeared, R.id.tv_total_students, R.id.tv_stat_label, R.id.tv_stat_value, R.id.tv_avg_marks, R.id.tv_avg_max, R.id.tv_avg_grade).map { offline.text(it) })
        // Six bars whose counts sum to 11, one for each student who appeared.
        assertEquals(listOf(2f, 2f, 2f, 2f, 2f, 1f), offline.findViewById<BarChart>(R.id.grade_chart).values)
        // Stopped here because @After only stops the server of the last tab.
        tab.server.stop()

        val online = open("Mock test")
        // Only two students have results for the online test. Their timeTaken values, 95 and 65,
        // average 80, which the screen shows as 1 in mins.
        assertEquals(listOf("2", "Avg. time taken", "1", "mins"), listOf(R.id.tv_appeared, R.id.tv_stat_label, R.id.tv_stat_value, R.id.tv_stat_unit).map { online.text(it) })
        tab.server.stop()

        val empty = open("Term exam")
        // The third test has no results, so the empty layout replaces the averages.
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.layout_empty).visibility)
        assertEquals(View.GONE, empty.findViewById<View>(R.id.layout_averages).visibility)
    }

    @Test
    fun studentsAreSortedByNameAndScoreAndPaged() {
        val screen = open("Unit test")
        // The first page holds ten rows, and by default the student with 20 of 20 and grade A
        // comes first.
        waitUntil { screen.students().size == 10 }
        assertEquals("Aarav 20.00/20.00 A", screen.students().first())
        val list = screen.findViewById<RecyclerView>(R.id.rv_students)
        list.requestLayout() // back to its size on screen
        waitUntil { !list.isLayoutRequested }
        // Scrolling to the last row of the first page asks for the next page. The looper is
        // advanced in 100 ms steps so the smooth scroll can run its frames.
        list.smoothScrollToPosition(9)
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        // The second page brings the total to twelve. The student with no result comes last, shown
        // as N/A with an empty grade.
        waitUntil { screen.students().size == 12 }
        assertEquals("Zoya N/A ", screen.students().last())
        // The first tap on score sorts ascending, led by the lowest mark, 4. One tap on the names
        // column sorts A to Z and a second sorts Z to A; going back to score puts the 20-mark
        // student first.
        screen.sortBy(R.id.ll_score, "Ishaan 4.00")
        screen.sortBy(R.id.ll_students, "Aarav")
        screen.sortBy(R.id.ll_students, "Zoya")
        screen.sortBy(R.id.ll_score, "Aarav 20.00")
    }

    @Test
    fun aStudentsSheetShowsSectionsAndOpensTheReport() {
        val screen = open("Mock test")
        waitUntil { screen.students().isNotEmpty() }
        val list = screen.findViewById<RecyclerView>(R.id.rv_students)
        // In the online test's default order the first row is the student with 15 marks, whose
        // result carries two sections.
        list.getChildAt(0).performClick()
        // The cast fails if the last dialog shown is not the bottom sheet.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val sections = sheet.findViewById<RecyclerView>(R.id.rv_sections)!!
        // An AT_MOST height lets the sections list wrap its two rows, so both become children.
        sections.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        sections.layout(0, 0, 1080, 1000)
        assertEquals(listOf("Algebra 6.00/10.00", "Geometry 9.00/10.00"), (0 until sections.childCount).map { i ->
            val row = sections.getChildAt(i)
            listOf(R.id.tv_section_name, R.id.tv_section_marks).joinToString(" ") { row.findViewById<TextView>(it).text.toString() }
        })
        // Total and grade come from the same result: 15 marks out of 20 in the online test show as
        // grade B.
        assertEquals(listOf("Aarav", "Total score: 15.00", "Grade: B", "View report"),
            listOf(R.id.tv_student_name, R.id.tv_score, R.id.tv_grade, R.id.tv_done).map { sheet.findViewById<TextView>(it)!!.text.toString() })
        // Clears earlier starts so the report intent below is the only one.
        tab.started()
        sheet.findViewById<View>(R.id.tv_done)!!.performClick()
        val report = tab.started().single()
        assertEquals(CMSWebviewActivity::class.java.name, report.component!!.className)
        // The report address is the result's solutionUrl, passed as the PARAM_CMS_URL extra.
        assertEquals("https://example.com/report/2", report.getStringExtra("PARAM_CMS_URL"))
    }

    @Test
    fun leaderboardOpensAndOfflineMarksAreEdited() {
        val screen = open("Unit test")
        tab.started()
        screen.findViewById<View>(R.id.b_show_leaderBoard).performClick()
        val board = tab.started().single()
        assertEquals(LeaderBoardActivity::class.java.name, board.component!!.className)
        assertEquals("TYPE_BATCH_ONLY", board.getStringExtra("PARAM_TYPE"))
        // 1001 is the seeded id of the offline test, which the leaderboard receives as its batch
        // test id.
        assertEquals(1001, board.getIntExtra("PARAM_BATCH_TEST_ID", 0))
        // The offline test offers editing of marks, and the button opens MarksEditorActivity.
        assertEquals("Edit marks", screen.text(R.id.b_edit_marks))
        screen.findViewById<View>(R.id.b_edit_marks).performClick()
        assertEquals(MarksEditorActivity::class.java.name, tab.started().single().component!!.className)
    }

    @Test
    fun editingATestShowsAndResendsItsStoredValues() {
        val screen = open("Term exam")
        tab.started()
        screen.findViewById<View>(R.id.btn_edit_test).performClick()
        val request = tab.started().single()
        // The edit intent is run as its own activity so that its form can be filled in and
        // submitted.
        val edit = Robolectric.buildActivity(CreateTestActivity::class.java, request).setup().get()
        assertEquals("Term exam", edit.findViewById<EditText>(R.id.et_test_name).text.toString())
        // Next moves to the scheduling step, whose fields show the stored start time and attempt
        // limit.
        edit.findViewById<View>(R.id.btn_next).performClick()
        waitUntil { true }
        val start = edit.findViewById<TextView>(R.id.tv_start_time).text.toString()
        assertEquals("01 Mar 2099", start.substringBefore(","))
        // The stored attempt limit of 2 is filled in.
        assertEquals("2", edit.findViewById<EditText>(R.id.et_attempts).text.toString())
        // Two clicks switch unlimited attempts on and back off, leaving the limited count in use.
        edit.findViewById<View>(R.id.cb_unlimited_attempts).performClick()
        edit.findViewById<View>(R.id.cb_unlimited_attempts).performClick()
        // With 2 attempts the form is refused with the minimum-attempts toast. Raising the count
        // to 3 below lets it submit.
        edit.findViewById<View>(R.id.btn_assign_test).performClick()
        waitUntil { true }
        assertEquals(tab.app.getString(R.string.minimum_attempts_message), ShadowToast.getTextOfLatestToast())
        edit.findViewById<EditText>(R.id.et_attempts).setText("3")
        edit.findViewById<View>(R.id.btn_assign_test).performClick()
        waitUntil { edit.isFinishing }
        // The edit screen's result code and intent are handed to the performance screen, as it
        // would receive them on returning.
        shadowOf(screen).receiveResult(request, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        waitUntil { true }
        // The test is read back through the app's data manager. Its times come back as stored, the
        // attempt count moved from 2 to 3, and both result flags stay at 1.
        val test = tab.app.dataManager.getBatchTests(tab.app.dataManager.getAccessToken(), "MATH10", "Term exam", 0, 20).blockingGet().data!!.tests.single()
        assertEquals(listOf("2099-03-01T04:30:00.000Z", "2099-03-01T07:30:00.000Z", "2099-03-02T04:30:00.000Z"), listOf(test.startTime, test.endTime, test.resultTime))
        assertEquals("3 1 1", "${test.numberOfAttempts} ${test.resultCheck} ${test.resultSMS}")
    }

    private companion object {
        val NAMES = listOf("Aarav", "Bela", "Chirag", "Diya", "Esha", "Farhan", "Gita", "Hari", "Ishaan", "Jaya", "Kabir", "Zoya")
        /**
         * There are eleven marks for twelve names, so mapping by index leaves the last name
         * without a result.
         */
        val MARKS = listOf(20, 18, 17, 15, 14, 12, 11, 9, 4, 8, 7)
        /**
         * User ids start at 10, matching each result's userId and the batch's studentUserIds.
         */
        val USERS = NAMES.mapIndexed { i, name -> """{"id": ${10 + i}, "name": "$name", "type": 1, "countryExt": "91", "mobile": "80000000${10 + i}"}""" }
        val RESULTS = MARKS.mapIndexed { i, m -> """{"batchTestId": 1001, "userId": ${10 + i}, "marks": $m}""" }
        /**
         * Three tests share one batch. The first has marks only. The second has two timed results
         * and the sections used by the sheet test. The third is scheduled ahead with no results,
         * which serves the empty state and the edit test.
         */
        val SEED = """
            {"batchTests": [
               {"id": 1001, "batchId": 101, "testName": "Unit test", "tutorName": "Asha Rao", "testType": 2, "onlineTestType": 0,
                "startTime": "2026-02-10T04:30:00.000Z", "endTime": "2026-02-10T04:30:00.000Z", "attemptLimit": 1, "maxMarks": 20, "resultCheck": 1},
               {"id": 1002, "batchId": 101, "testName": "Mock test", "tutorName": "Asha Rao", "testType": 1, "onlineTestType": 2,
                "startTime": "2026-02-10T04:30:00.000Z", "endTime": "2026-02-10T06:30:00.000Z", "attemptLimit": 1, "maxMarks": 20},
               {"id": 1003, "batchId": 101, "testName": "Term exam", "tutorName": "Asha Rao", "testType": 1, "onlineTestType": 2,
                "startTime": "2099-03-01T04:30:00.000Z", "endTime": "2099-03-01T07:30:00.000Z", "attemptLimit": 2, "maxMarks": 40,
                "resultCheck": 1, "resultTime": "2099-03-02T04:30:00.000Z", "resultSMS": 1}],
             "testResults": [${RESULTS.joinToString(",")},
               {"batchTestId": 1002, "userId": 10, "marks": 15, "timeTaken": 95, "solutionUrl": "https://example.com/report/2",
                "sections": [{"name": "Algebra", "marks": 6, "maxMarks": 10}, {"name": "Geometry", "marks": 9, "maxMarks": 10}]},
               {"batchTestId": 1002, "userId": 11, "marks": 12, "timeTaken": 65}],
             "organization": {"id": 1, "name": "Test Academy", "appUrl": "https://example.com/app",
               "drawerOptions": [{"displayName": "My batches", "deeplinkModel": {"screen": "UTIL_BATCHES"}, "userTypes": [3]}]},
             "users": [{"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "email": "a@x.in"}, ${USERS.joinToString(",")}],
             "batches": [{"id": 101, "batchCode": "MATH10", "name": "Maths Class 10", "tutorUserId": 1,
               "studentUserIds": [${NAMES.indices.joinToString { "${10 + it}" }}], "createdAt": "2026-01-05"}]}
        """
    }
}
