/*
 * Drives the batch details screen end to end under Robolectric against a StubServer seeded from
 * SEED. Each test signs in a mobile number and walks home, drawer, batch list and batch details
 * through openBatch. It then reads the tests tab's RecyclerView, the tab's view model LiveData,
 * queued started intents and toasts. Because started() drains the intent queue, it is called just
 * before any action whose intent is checked. openBatch replaces the server on every call, so a
 * test that opens a second batch stops the first server itself.
 */
package co.classplus.app.ui.tutor.batchdetails

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.batch.tests.RennoLixFragment
import app.batch.tests.RennoLixViewModel
import app.batch.tests.TestUiModel
import app.batch.tests.TestsAdapter
import app.common.BaseHomeActivity
import app.common.ResourceStatus
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.TestBaseModel
import co.classplus.app.ui.common.appSharability.data.AppSharingData
import co.classplus.app.ui.common.webview.WebViewActivity
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity
import co.classplus.app.ui.student.peerchallenge.PeerChallengeWebViewActivity
import co.classplus.app.ui.student.testdetails.StudentTestPerformanceActivity
import co.classplus.app.ui.student.testdetails.givetest.WebTestActivity
import co.classplus.app.ui.tutor.createtest.CreateTestActivity
import co.classplus.app.ui.tutor.testdetails.TestPerformanceActivity
import co.rios.vmkev.R
import co.rios.vmkev.signIn
import co.rios.vmkev.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import server.StubServer
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Fixes the screen at 360dp by 1000dp, so the layouts the assertions measure come out the same on
 * every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class BatchDetailsActivityTest {

    private lateinit var server: StubServer
    /**
     * A getter rather than a stored value, so each use reads the application Robolectric set up
     * for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication

    @After
    fun stopServer() = server.stop()

    /** The activities started since the last call, oldest first. */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

    /** Home → drawer "My batches" → the batch → its details, tests loaded. */
    private fun openBatch(mobile: String, batchName: String): BatchDetailsActivity {
        // Starts a fresh stub server at the app's configured base URL, preloaded with the seed
        // data; the seed's mobile numbers decide whose view each test gets.
        server = StubServer.start(app.getString(R.string.api_base_url), SEED)
        signIn(app, server, mobile)
        val home = Robolectric.buildActivity(BaseHomeActivity::class.java).setup().get()
        // The drawer entries come from the organization details, so the drawer is opened only once
        // they have loaded.
        waitUntil { home.getViewModel().getOrgDetailsResponse().value != null }
        home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        waitUntil { true }
        val options = home.binding.rvDrawerOptions
        // Drops intents queued during start-up, so the single() after the drawer click sees only
        // the batch list intent.
        started()
        (0 until options.childCount).map { options.getChildAt(it) as TextView }.first { it.text == "My batches" }.performClick()
        // single() fails the test if the click started no activity or more than one.
        val list = Robolectric.buildActivity(BatchListActivity::class.java, started().single()).setup().get()
        // Each batch is a TextView child of this layout, matched below by its exact name.
        val rows = list.findViewById<android.widget.LinearLayout>(R.id.ll_batches)
        waitUntil { rows.childCount > 0 }
        (0 until rows.childCount).map { rows.getChildAt(it) as TextView }.first { it.text == batchName }.performClick()
        // Builds the details screen from the very intent the batch row started, so it carries that
        // batch's extras.
        val details = Robolectric.buildActivity(BatchDetailsActivity::class.java, started().single()).setup().get()
        // The && keeps the view model from being asked for before the tests fragment is added;
        // both the batch details and the first page of tests must have succeeded.
        waitUntil { details.viewModel.details.value?.status == ResourceStatus.SUCCESS && fragment(details).let { it.isAdded && vm(it).testsLiveData.value?.status == ResourceStatus.SUCCESS } }
        return details
    }

    /**
     * Finds the tests tab by its tag; the non-null cast throws if that tab is not attached.
     */
    private fun fragment(activity: BatchDetailsActivity) = activity.supportFragmentManager.findFragmentByTag(BatchDetailsActivity.TAB_TESTS) as RennoLixFragment

    /**
     * ViewModelProvider keyed on the fragment returns the instance already stored for that owner,
     * or creates it with the fragment's factory on first request.
     */
    private fun vm(fragment: RennoLixFragment) =
        androidx.lifecycle.ViewModelProvider(fragment, fragment.vmFactory).get(RennoLixViewModel::class.java)

    /**
     * Looks inside the tab's own view, so ids resolve within the tests fragment and not the whole
     * activity; requireView throws if the view is not created.
     */
    private fun <T : View> BatchDetailsActivity.view(id: Int): T = fragment(this).requireView().findViewById(id)

    /** Every row of the list laid out at once. */
    private fun BatchDetailsActivity.rowViews(): List<View> {
        // Measuring exactly 20000px tall makes the RecyclerView lay out every row at once instead
        // of only those that would fit on screen.
        val list = view<RecyclerView>(R.id.rv_tests)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        // The list keeps this inflated size until scrollToEnd asks for a new layout.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Heading rows have no test_name_text, so the nullable lookup returns null for them and they
     * never match.
     */
    private fun BatchDetailsActivity.row(name: String) = rowViews().first { it.findViewById<TextView?>(R.id.test_name_text)?.text == name }

    /** The rows on screen: a heading's text, or a test's name with its schedule and attempt button. */
    private fun BatchDetailsActivity.rows(): List<String> {
        // A heading row is a bare TextView and yields its text, for example "Ongoing". A test row
        // yields its parts joined by " | ", for example "Algebra quiz | Ends at … | Attempt".
        return rowViews().map { row ->
            val name = row.findViewById<TextView?>(R.id.test_name_text) ?: return@map (row as TextView).text.toString()
            val button = row.findViewById<TextView>(R.id.attempt_button)
            // An empty schedule and a hidden attempt button are both left out, so a used-up test
            // reads "Algebra quiz | Ends at …".
            listOfNotNull(name.text, row.findViewById<TextView>(R.id.schedule_text).text.takeIf { it.isNotEmpty() },
                button.text.takeIf { button.visibility == View.VISIBLE }).joinToString(" | ")
        }
    }

    /**
     * Searches the adapter's data rather than views, so it finds a test whether or not its row is
     * laid out.
     */
    private fun BatchDetailsActivity.test(name: String): TestBaseModel =
        (0 until adapter().itemCount).map { adapterItem(it) }.filterIsInstance<TestUiModel>().first { it.test.testName == name }.test

    private fun BatchDetailsActivity.adapter() = view<RecyclerView>(R.id.rv_tests).adapter as TestsAdapter

    /**
     * Reads the adapter's items field by reflection. An index past the end throws, and a null
     * entry fails at !!.
     */
    private fun BatchDetailsActivity.adapterItem(position: Int): Any =
        TestsAdapter::class.java.getDeclaredField("items").apply { isAccessible = true }.get(adapter()).let { (it as List<*>)[position]!! }

    /** Scrolls the list to its end and lets it come to rest, as a user's fling does. */
    private fun BatchDetailsActivity.scrollToEnd() {
        val list = view<RecyclerView>(R.id.rv_tests)
        // Undoes the 20000px measurement left by rowViews.
        list.requestLayout() // back to its size on screen
        waitUntil { !list.isLayoutRequested }
        // Targets the last adapter position, the point where the list is expected to ask for its
        // next page.
        list.smoothScrollToPosition(list.adapter!!.itemCount - 1)
        // Twenty steps of 100 ms advance the main looper by two seconds of clock, enough for the
        // smooth scroll to settle.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
    }

    /** A pull on the layout: the gesture turns the indicator on, then the layout tells its listener. */
    private fun pull(layout: SwipeRefreshLayout) {
        // Setting isRefreshing only shows the spinner and calls no listener. The listener is
        // therefore read from the layout's mListener field and invoked directly, which is the
        // second half of a real pull.
        layout.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Counts GET requests whose path starts with v2/batches/ and ends with /tests, so a refetch
     * shows up as the count going up by one.
     */
    private fun testRequests() = server.requests.count { it.startsWith("GET v2/batches/") && it.endsWith("/tests") }

    @Test
    fun testsAreGroupedByStatusRefreshedAndPaged() {
        // Maths Class 10 holds Quiz 01 to 11, which end far ahead, plus Term exam in 2099 and two
        // unit tests already over.
        val activity = openBatch("9000000001", "Maths Class 10")
        val rows = activity.rows()
        assertEquals("Ongoing", rows[0])
        // Quiz 01 ends at FAR, which falls in December 2099 in any time zone.
        assertTrue(rows[1], rows[1].startsWith("Quiz 01 | Ends at ") && rows[1].contains("Dec 2099"))
        // The first page is all quizzes, so only one heading appears.
        assertEquals(listOf("Ongoing"), rows.filter { !it.contains("|") })
        assertEquals(11, activity.adapter().itemCount) // page 1: 10 quizzes under their heading
        assertEquals(View.VISIBLE, activity.view<View>(R.id.fab_add_students).visibility)

        activity.scrollToEnd()
        // 17 rows are the batch's fourteen tests plus the three headings Ongoing, Upcoming and
        // Completed.
        waitUntil { activity.adapter().itemCount == 17 }
        val all = activity.rows()
        assertEquals(listOf("Ongoing", "Upcoming", "Completed"), all.filter { !it.contains("|") })
        // Completed tests show their start time, not their end.
        assertTrue(all.last(), all.last().startsWith("Unit test 2 | Starts at "))

        val before = testRequests()
        pull(activity.view(R.id.swipe_refresh_tests))
        // Requiring one more request makes sure the SUCCESS seen is the new load, not the status
        // left over from opening the batch.
        waitUntil { testRequests() == before + 1 && vm(fragment(activity)).testsLiveData.value?.status == ResourceStatus.SUCCESS }
        // The refresh starts over at page one, so the list drops back from 17 rows to 11.
        assertEquals(11, activity.adapter().itemCount)
        assertFalse(activity.view<SwipeRefreshLayout>(R.id.swipe_refresh_tests).isRefreshing)
    }

    @Test
    fun searchShowsEveryPageOfResults() {
        val activity = openBatch("9000000001", "Maths Class 10")
        val search = activity.view<SearchView>(R.id.search_view)
        search.isIconified = false
        // Upper case still finds "Quiz …" names, so the search match here ignores case.
        search.setQuery("QUIZ", false)
        // Search results arrive on their own LiveData, separate from the plain test list.
        waitUntil { vm(fragment(activity)).searchLiveData.value?.status == ResourceStatus.SUCCESS }
        assertEquals(11, activity.adapter().itemCount)
        activity.scrollToEnd()
        // The eleven matching quizzes fill two pages; with their one heading they make 12 rows.
        waitUntil { activity.adapter().itemCount == 12 }
        // Keeps only test rows and cuts each at its first separator, leaving the names in list
        // order.
        assertEquals((1..11).map { "Quiz %02d".format(it) }, activity.rows().filter { it.contains("|") }.map { it.substringBefore(" |") })

        search.setQuery("", false)
        waitUntil { true }
        assertEquals(11, activity.adapter().itemCount) // the cached first page of all tests
    }

    @Test
    fun studentAttemptsOngoingTestsInTheirWebScreens() {
        // 9000000002 belongs to a user enrolled in Physics Class 11, so this test sees the
        // student's buttons.
        val activity = openBatch("9000000002", "Physics Class 11")
        val rows = activity.rows()
        // Builds the expected end text from FAR with the same pattern in the device's zone, so the
        // check holds in any zone.
        val ends = "Ends at " + DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a").withZone(ZoneId.systemDefault()).format(Instant.parse(FAR))
        assertTrue(rows.toString(), rows.contains("Algebra quiz | $ends | Attempt"))
        // a row of a test without an end, recycled from one with an end, shows no schedule
        val adapter = activity.adapter()
        // Maps a test name to its adapter position through the adapter's own items.
        val at = { name: String -> (0 until adapter.itemCount).first { (activity.adapterItem(it) as? TestUiModel)?.test?.testName == name } }
        // Creates a holder of Algebra quiz's view type, so both binds below go through one reused
        // view.
        val holder = adapter.onCreateViewHolder(activity.view(R.id.rv_tests), adapter.getItemViewType(at("Algebra quiz")))
        adapter.onBindViewHolder(holder, at("Algebra quiz"))
        adapter.onBindViewHolder(holder, at("Open practice"))
        assertEquals("", holder.itemView.findViewById<TextView>(R.id.schedule_text).text.toString())
        // Empties the queue so each attempt below sees only its own intent.
        started()

        // Clicks the row's attempt button and waits until an intent is queued, then returns that
        // one intent.
        fun attempt(name: String): Intent {
            activity.row(name).findViewById<View>(R.id.attempt_button).performClick()
            waitUntil { shadowOf(app).peekNextStartedActivity() != null }
            return started().single()
        }
        val web = attempt("Algebra quiz")
        assertEquals(WebTestActivity::class.java.name, web.component!!.className)
        assertEquals("https://example.com/tests/2001", web.getStringExtra("PARAM_URL"))
        // Reports the web test screen as finished with RESULT_OK.
        shadowOf(activity).receiveResult(web, Activity.RESULT_OK, Intent())
        // Algebra quiz allows one attempt.
        waitUntil { activity.rows().any { it == "Algebra quiz | $ends" } } // no attempts left

        // Practice set has attemptLimit -1 and still offers Attempt even though this user has a
        // recorded attempt; it opens the CMS web screen with the test's url.
        val cms = attempt("Practice set")
        assertEquals(CMSWebviewActivity::class.java.name, cms.component!!.className)
        assertEquals("https://example.com/cms/2003", cms.getStringExtra("PARAM_CMS_URL"))

        val peer = attempt("Peer round")
        assertEquals(PeerChallengeWebViewActivity::class.java.name, peer.component!!.className)
        // The peer screen gets the seed's challengeUrl with the test id and the signed-in user's
        // access token appended, not the test's own url field.
        assertEquals("https://example.com/peer/challenge?test=2002&user=${app.dataManager.getAccessToken()}", peer.getStringExtra("PARAM_URL"))
        // The title passed on is the batch name.
        assertEquals("Physics Class 11", peer.getStringExtra("PARAM_TITLE"))
    }

    @Test
    fun onlyStudentsCanGiveATest() {
        // 9000000001 is the batch's tutor, whose rows carry no Attempt button.
        val activity = openBatch("9000000001", "Maths Class 10")
        assertFalse(activity.rows().any { it.endsWith("| Attempt") })
        // With no button to press, the tab's click handler is called directly with the stored
        // test.
        fragment(activity).onTestClicked(activity.test("Quiz 01"))
        assertEquals(app.getString(R.string.only_students_can_give_test), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun studentAndTutorOpenTestPerformance() {
        val student = openBatch("9000000002", "Physics Class 11")
        started()
        // Motion test ended in January 2026, so it opens the student performance screen.
        student.row("Motion test").performClick()
        val completed = started().single()
        assertEquals(StudentTestPerformanceActivity::class.java.name, completed.component!!.className)
        assertFalse(completed.getBooleanExtra(StudentTestPerformanceActivity.PARAM_VIEW_ALL, true))
        student.row("Practice set").performClick()
        // Practice set opens the same screen with PARAM_VIEW_ALL set to true.
        assertTrue(started().single().getBooleanExtra(StudentTestPerformanceActivity.PARAM_VIEW_ALL, false))
        student.row("Algebra quiz").performClick() // ongoing and not attempted: nothing
        assertTrue(started().isEmpty())
        // Stopped here because the next openBatch replaces server and @After would stop only the
        // new one.
        server.stop()

        val tutor = openBatch("9000000001", "Maths Class 10")
        started()
        tutor.row("Quiz 03").performClick()
        val performance = started().single()
        assertEquals(TestPerformanceActivity::class.java.name, performance.component!!.className)
        assertEquals("Quiz 03", performance.getParcelableExtra<TestBaseModel>("param_test")!!.testName)
        // Quiz 03 is still running, so the tutor's performance screen is told it is ongoing.
        assertTrue(performance.getBooleanExtra("param_is_ongoing", false))
    }

    @Test
    fun facultyWithoutTestPermissionGetsAnAccessError() {
        // This mobile belongs to a co-owner of batch 101 whose testPermission is 0.
        val activity = openBatch("9000000009", "Maths Class 10")
        activity.row("Quiz 01").performClick()
        assertEquals(app.getString(R.string.faculty_access_error), ShadowToast.getTextOfLatestToast())
        activity.view<View>(R.id.fab_add_students).performClick()
        // No create-test screen may have been started at any point since the batch opened.
        assertTrue(started().none { it.component?.className == CreateTestActivity::class.java.name })
    }

    @Test
    fun addButtonCreatesATestOrAsksForStudents() {
        val activity = openBatch("9000000001", "Maths Class 10")
        started()
        activity.view<View>(R.id.fab_add_students).performClick()
        val create = started().single()
        assertEquals(CreateTestActivity::class.java.name, create.component!!.className)
        val before = testRequests()
        // Returns a successful create result carrying sharing text, as CreateTestActivity does
        // after saving.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, Intent().putExtra("PARAM_SHAREABILITY_DATA", AppSharingData("Quiz 12", "A new test is ready")))
        val share = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(share.isShowing)
        // The share message is the returned text, a newline, then the organization's appUrl from
        // the seed.
        assertEquals("A new test is ready\nhttps://example.com/app", shadowOf(share).message.toString())
        // A successful create also makes the tab load its tests once more.
        waitUntil { testRequests() == before + 1 }
        server.stop()

        // Chemistry Class 12 has neither tests nor students, so the empty state and its add button
        // appear.
        val empty = openBatch("9000000001", "Chemistry Class 12")
        assertEquals(View.VISIBLE, empty.view<View>(R.id.ll_no_tests).visibility)
        empty.view<View>(R.id.btn_empty_add).performClick()
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.no_students_in_batch_please_add_students), shadowOf(prompt).message.toString())
        // Accepting the prompt leads on to a screen this app setup does not offer, which is
        // reported by a toast.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
        assertEquals(app.getString(R.string.screen_not_available), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun helpVideoAndPeerChallengeCardsFollowTheirDeeplinks() {
        val tutor = openBatch("9000000001", "Maths Class 10")
        // The help video is seeded for userTypes [3], which includes this tutor.
        val help = tutor.view<View>(R.id.cv_help_videos_parent)
        assertEquals(View.VISIBLE, help.visibility)
        assertEquals("How to assign a test", tutor.view<TextView>(R.id.tv_help_text).text.toString())
        assertEquals(View.GONE, tutor.view<View>(R.id.layout_challenges).visibility)
        started()
        help.performClick()
        assertEquals("https://example.com/help/assign-test", started().single().getStringExtra(WebViewActivity.EXTRA_URL))
        server.stop()

        val student = openBatch("9000000002", "Physics Class 11")
        assertEquals(View.GONE, student.view<View>(R.id.cv_help_videos_parent).visibility)
        assertEquals("Peer challenge", student.view<TextView>(R.id.tv_challenges).text.toString())
        // The seed gives user 5 a score of 40 and this user a score of 20 on Peer round; the card
        // is expected to read "#2" and "20".
        assertEquals("#2", student.view<TextView>(R.id.tv_heading).text.toString())
        assertEquals("20", student.view<TextView>(R.id.tv_heading2).text.toString())
        started()
        // tv_cta goes to the scoreboard, and both win-points views go to the same win page.
        for ((id, url) in listOf(R.id.tv_cta to "scoreboard", R.id.rl_win_points to "win", R.id.ll_win_points to "win")) {
            student.view<View>(id).performClick()
            assertEquals("https://example.com/peer/$url", started().single().getStringExtra(WebViewActivity.EXTRA_URL))
        }
    }

    @Test
    fun classTimingsAreShownAndTheOwnerHearsATap() {
        val tutor = openBatch("9000000001", "Maths Class 10")
        val timings = tutor.findViewById<RecyclerView>(R.id.rv_timings)
        // Unlike the tests list, this list lives in the activity's layout; AT_MOST lets it take
        // only the height its rows need.
        timings.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        timings.layout(0, 0, 1080, 2000)
        fun texts(row: View) = listOf(R.id.tvHeading, R.id.tv_timings, R.id.tv_tutor_name).map { row.findViewById<TextView>(it).text.toString() }
        // The seed lists Geometry first, but Algebra is shown first. The expected texts show 600
        // and 660 read as 10:00 AM - 11:00 AM, that is, minutes since midnight.
        assertEquals(listOf("Algebra", "Monday,10:00 AM - 11:00 AM", "Asha Rao"), texts(timings.getChildAt(0)))
        assertEquals(listOf("Geometry", "Wednesday,04:00 PM - 05:30 PM", "Asha Rao"), texts(timings.getChildAt(1)))
        timings.getChildAt(1).performClick()
        // The batch owner's tap shows the subject, day and start time.
        assertEquals("Geometry: Wednesday 04:00 PM", ShadowToast.getTextOfLatestToast())
        server.stop()

        // 9000000004 is a student of batch 101, who gets no more icon and no reaction to a tap.
        val student = openBatch("9000000004", "Maths Class 10")
        val rows = student.findViewById<RecyclerView>(R.id.rv_timings)
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        rows.layout(0, 0, 1080, 2000)
        assertEquals(View.GONE, rows.getChildAt(0).findViewById<View>(R.id.iv_more).visibility)
        // Clears earlier toasts so the count covers only the tap below.
        ShadowToast.reset()
        rows.getChildAt(0).performClick()
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun aRemadeTabViewTakesEachAnswerOnce() {
        val activity = openBatch("9000000001", "Maths Class 10")
        val tab = fragment(activity)
        // Detaching and attaching again destroys the tab's view and builds a new one on the same
        // fragment and view model.
        activity.supportFragmentManager.beginTransaction().detach(tab).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(tab).commitNow()
        waitUntil { true }
        var lists = 0
        // Registered after the rebuild, so only the refresh below is counted.
        activity.adapter().registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { lists++ }
        })
        pull(activity.view(R.id.swipe_refresh_tests))
        waitUntil { lists > 0 }
        // Gives any second delivery of the same answer a chance to arrive before the count is
        // checked.
        waitUntil { true }
        // Exactly one data change means the rebuilt view did not pick up the answer twice.
        assertEquals(1, lists)
    }

    private companion object {
        /**
         * Builds one batchTests JSON object. extra is pasted raw just before the closing brace, so
         * it must begin with a comma, as in `, "url": "…"`.
         */
        fun test(id: Int, batch: Int, name: String, type: Int, source: Int, start: String, end: String, limit: Int, extra: String = "") =
            """{"id": $id, "batchId": $batch, "testName": "$name", "tutorName": "Asha Rao", "testType": $type, "onlineTestType": $source,
                "startTime": "$start", "endTime": "$end", "attemptLimit": $limit $extra}"""

        /**
         * PAST already lies behind the tests' clock and FAR lies well ahead, which splits tests
         * into completed, ongoing and upcoming.
         */
        const val PAST = "2026-01-10T04:30:00.000Z"
        const val FAR = "2099-12-31T12:00:00.000Z"

        /**
         * Quiz n gets id 1000+n and starts on the nth of January 2026, so Quiz 01 is ids 1001 and
         * Quiz 11 is 1011; all end at FAR and allow two attempts.
         */
        val TESTS = ((1..11).map { test(1000 + it, 101, "Quiz %02d".format(it), 1, 1, "2026-01-%02dT04:30:00.000Z".format(it), FAR, 2) } + listOf(
            test(1012, 101, "Term exam", 1, 1, "2099-03-01T04:30:00.000Z", "2099-03-01T07:30:00.000Z", 1),
            test(1013, 101, "Unit test 1", 2, 0, "2026-01-20T04:30:00.000Z", "2026-01-20T06:30:00.000Z", 1),
            test(1014, 101, "Unit test 2", 2, 0, "2026-01-21T04:30:00.000Z", "2026-01-21T06:30:00.000Z", 1),
            test(2001, 102, "Algebra quiz", 1, 1, PAST, FAR, 1, """, "url": "https://example.com/tests/2001""""),
            test(2002, 102, "Peer round", 1, 2, PAST, FAR, 3, """, "url": "https://example.com/cms/2002", "peerChallenge": 1"""),
            test(2003, 102, "Practice set", 3, 2, PAST, FAR, -1, """, "url": "https://example.com/cms/2003""""),
            test(2004, 102, "Motion test", 2, 0, PAST, "2026-01-10T06:30:00.000Z", 1),
            """{"id": 2005, "batchId": 102, "testName": "Open practice", "tutorName": "Asha Rao", "testType": 3, "onlineTestType": 1,
                "startTime": "$PAST", "attemptLimit": -1}""",
        )).joinToString(",\n")

        /**
         * The seed shapes the tests: user 9 is a co-owner of batch 101 without permissions, batch
         * 103 has no students and no tests, and peer-challenge scores exist only for test 2002.
         */
        val SEED = """
            {"batchTests": [$TESTS],
             "testAttempts": [{"batchTestId": 2002, "userId": 5, "score": 40}, {"batchTestId": 2002, "userId": 2, "score": 20},
               {"batchTestId": 2003, "userId": 2, "score": 5}],
             "batchTimings": [
               {"batchId": 101, "subjectName": "Geometry", "facultyName": "Asha Rao", "day": 3, "start": 960, "end": 1050},
               {"batchId": 101, "subjectName": "Algebra", "facultyName": "Asha Rao", "day": 1, "start": 600, "end": 660}],
             "batchCoowners": [{"batchId": 101, "userId": 9, "testPermission": 0, "studentManagementPermission": 0}],
             "helpVideos": [{"type": "ASSIGN_TEST", "buttonText": "How to assign a test", "link": "https://example.com/help/assign-test", "userTypes": [3]}],
             "peerChallenge": {"enabled": 1, "title": "Peer challenge", "pointsPerWin": 10, "challengeUrl": "https://example.com/peer/challenge",
               "scoreboardUrl": "https://example.com/peer/scoreboard", "winPointsUrl": "https://example.com/peer/win"},
             "organization": {"id": 1, "name": "Test Academy", "appUrl": "https://example.com/app",
               "drawerOptions": [{"displayName": "My batches", "deeplinkModel": {"screen": "UTIL_BATCHES"}, "userTypes": [1, 3]}]},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "email": "a@x.in"},
               {"id": 9, "name": "Farah Faculty", "type": 3, "countryExt": "91", "mobile": "9000000009", "email": "f@x.in"},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "email": "s@x.in"},
               {"id": 4, "name": "Priya Shah", "type": 1, "countryExt": "91", "mobile": "9000000004", "email": "p@x.in"},
               {"id": 5, "name": "Arjun Das", "type": 1, "countryExt": "91", "mobile": "9000000005", "email": "d@x.in"}],
             "batches": [
               {"id": 101, "batchCode": "MATH10", "name": "Maths Class 10", "tutorUserId": 1, "studentUserIds": [2, 4], "createdAt": "2026-01-05"},
               {"id": 102, "batchCode": "PHY11", "name": "Physics Class 11", "tutorUserId": 1, "studentUserIds": [2, 5], "createdAt": "2026-02-10"},
               {"id": 103, "batchCode": "CHEM12", "name": "Chemistry Class 12", "tutorUserId": 1, "studentUserIds": [], "createdAt": "2026-03-01"}]}
        """
    }
}
