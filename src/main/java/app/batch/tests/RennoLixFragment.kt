/*
 * Shows a batch's tests in a paged, searchable list and routes taps to test creation, test-taking
 * and performance screens. The batch and co-owner settings come from arguments. User actions call
 * load, search and paging methods on RennoLixViewModel, and its three LiveData streams feed back
 * into showTests, updateTestList and openTestLink. Shared fields carry state between callbacks:
 * hasStudents links the tests response to the add button, searchCleared links clearSearch to the
 * query listener, and shouldScrollAfterSearchResult links typing to the next search result.
 * onCreateView must set binding and viewModel before onViewCreated runs. onAttach requires the
 * host to implement OnBatchActionListener.
 */
package app.batch.tests

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.base.TestBaseModel
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.model.peerchallenge.FooterCard
import co.classplus.app.data.model.peerchallenge.ScoreBoardSummary
import co.classplus.app.data.model.student.TestLinkModel
import co.classplus.app.ui.common.appSharability.data.AppSharingData
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity
import co.classplus.app.ui.student.peerchallenge.PeerChallengeWebViewActivity
import co.classplus.app.ui.student.testdetails.StudentTestPerformanceActivity
import co.classplus.app.ui.student.testdetails.givetest.WebTestActivity
import co.classplus.app.ui.tutor.createtest.CreateTestActivity
import co.classplus.app.ui.tutor.testdetails.TestPerformanceActivity
import co.rios.vmkev.R
import base.BaseFragment
import app.common.ResourceStatus
import app.callbacks.RennoLixCallbacks
import app.constants.Constants
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.ImageLoader
import app.databinding.FragmentRennoLixBinding
import app.dialogs.ActionDialog
import app.extensions.isTrue
import app.extensions.isYes
import app.extensions.makeVisible
import app.extensions.setGone
import app.extensions.toVisibleOrGone
import app.permissions.Permission
import app.sharing.ShareDialogFactory
import com.google.android.material.appbar.AppBarLayout
import io.reactivex.disposables.Disposable
import ui.BatchCodeEvent
import ui.BatchEvent
import java.util.HashMap

/**
 * TestsAdapter receives this fragment as its listener, so row taps arrive in onTestClick and
 * onStartTest. The app bar offset callback decides whether the tests list can be pulled to
 * refresh.
 */
class RennoLixFragment : BaseFragment(),
    AppBarLayout.OnOffsetChangedListener,
    TestInteractionListener, RennoLixCallbacks {

    /**
     * Created in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: RennoLixViewModel
    private lateinit var binding: FragmentRennoLixBinding
    /**
     * Read from arguments in onViewCreated and replaceable through setBatchDetails. A
     * BatchCodeEvent rewrites its batchCode in place. While it is null, every load, search and
     * paging call is skipped without notice.
     */
    private var batchDetails: BatchBaseModel? = null
    private var coownerSettings: BatchCoownerSettings? = null
    /**
     * Set in onAttach and cleared in onDestroy; the add-students gates read it through safe calls.
     */
    private var listener: OnBatchActionListener? = null
    private var testsAdapter: TestsAdapter? = null
    /**
     * Starts true until the first tests response arrives, so a tap before that opens test creation
     * rather than the no-students dialog.
     */
    private var hasStudents: Boolean = true
    private var eventsDisposable: Disposable? = null
    /**
     * Set by clearSearch so that the next empty-query callback neither resubmits the current items
     * nor jumps to the top.
     */
    private var searchCleared: Boolean = false
    private var helpVideo: HelpVideoData? = null
    /**
     * Set when a non-blank query is typed and cleared by the first search result, so only that
     * result scrolls to the top and later pages keep their position.
     */
    private var shouldScrollAfterSearchResult: Boolean = false

    companion object {
        /**
         * Stores both values under the same keys that onViewCreated reads back; either may be
         * null.
         */
        fun newInstance(
                batchDetails: BatchBaseModel?,
                coownerSettings: BatchCoownerSettings?
        ): RennoLixFragment {
            val bundle = Bundle().apply {
                putParcelable("param_batch_details", batchDetails)
                putParcelable("param_coowner_settings", coownerSettings)
            }
            return RennoLixFragment().apply { arguments = bundle }
        }
    }

    /**
     * Wiring order matters: the adapter is attached before observeViewModel, because the observers
     * submit lists to it.
     */
    override fun onViewCreated(view: View) {
        batchDetails = arguments?.getParcelable("param_batch_details")
        coownerSettings = arguments?.getParcelable("param_coowner_settings")
        // The add-students banner and, through setTestsVisibility, the add buttons appear only for
        // the tutor role.
        binding.layoutAddStudents.addStudentsContainer.visibility = viewModel.isTutorRole().toVisibleOrGone
        setTestsVisibility(viewModel.isTutorRole())
        // Runs before the list is set up, so the help card's visibility is settled first.
        loadHelpVideo()

        // Seeded with the view model's current items, so a list the view model already holds shows
        // before any network call.
        testsAdapter = TestsAdapter(viewModel.currentItems(), this)
        binding.rvTests.layoutManager = LinearLayoutManager(activity)
        binding.rvTests.adapter = testsAdapter

        binding.rvTests.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) being false means the list is at its bottom. Requiring
                // the idle state fires one page request per stop, not one per scroll frame.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Captured before the request so that the callback uses the mode that was
                    // active when the page was asked for, even if the query changes meanwhile.
                    val isSearchMode = hasSearchQuery()
                    batchDetails?.let {
                        // The callback reports loading state. Search mode drives only the tests
                        // swipe layout, while the plain list goes through showRefreshing, which
                        // picks whichever layout is enabled.
                        viewModel.loadMoreTests(it.batchCode, getSearchQuery()) { isLoading ->
                            if (isSearchMode) {
                                setRefreshing(isLoading)
                            } else if (isLoading) {
                                showRefreshing()
                            } else {
                                hideRefreshing()
                            }
                        }
                    }
                }
            }
        })

        setupSearchView()

        // The header layout is enabled only for an empty list (see updateForTestCount). Pulling it
        // drops any query before reloading the full list.
        binding.swipeRefreshHeader.setOnRefreshListener {
            clearSearch()
            // The pull gesture has already shown the indicator, which makes this check pass, so
            // the load runs for a user pull.
            if (!isRefreshing()) {
                batchDetails?.let { viewModel.loadTests(it.batchCode) }
            }
        }

        // Repeats the active search when there is one, otherwise reloads the unfiltered list.
        binding.swipeRefreshTests.setOnRefreshListener {
            if (!isRefreshing()) {
                val searchQuery = getSearchQuery()
                if (searchQuery == null) {
                    batchDetails?.let { viewModel.loadTests(it.batchCode) }
                } else {
                    batchDetails?.let { batchBaseModel ->
                        getSearchQuery()?.let { query -> viewModel.searchTests(batchBaseModel.batchCode, query) }
                    }
                }
            }
        }
        subscribeToEvents()
        observeViewModel()

        binding.layoutSearch.ivSearch.setOnClickListener {
            expandSearchView()
        }

        binding.btnEmptyAdd.setOnClickListener {
            openAddStudents()
        }

        binding.layoutAddStudents.btnAddStudents.setOnClickListener {
            openAddStudents()
        }

        binding.fabAddStudents.setOnClickListener {
            openAddStudents()
        }
    }

    /**
     * Keeps the first non-null help video whose type equals the ASSIGN_TEST shortcut value, and
     * shows its card only to tutors. If helpVideos() returns null, the card keeps its layout
     * visibility and gets no click listener. If no video matches, helpVideo keeps its earlier
     * value, which starts as null.
     */
    private fun loadHelpVideo() {
        viewModel.helpVideos()?.let { videos ->
            videos.firstOrNull { it != null && it.type == Constants.ShortcutType.ASSIGN_TEST.value }?.let {
                helpVideo = it
            }

            if (helpVideo != null && viewModel.isTutorRole()) {
                binding.llHelpVideos.cvHelpVideosParent.makeVisible()
                binding.llHelpVideos.tvHelpText.text = helpVideo?.buttonText
            } else {
                binding.llHelpVideos.cvHelpVideosParent.setGone()
            }

            binding.llHelpVideos.cvHelpVideosParent.setOnClickListener {
                helpVideo?.let {
                    DeeplinkHandler.openHelpVideo(requireActivity(), it)
                }
            }
        }
    }

    override fun getOrganizationDetails(): OrganizationDetails? = viewModel.organizationDetails()

    private fun setupSearchView() {
        binding.layoutSearch.searchView.apply {
            // Repaints the SearchView's internal search_plate view white.
            findViewById<View>(R.id.search_plate)
                    .setBackgroundColor(this@RennoLixFragment.resources.getColor(R.color.white))

            setOnSearchClickListener {
                binding.layoutSearch.tvSearch.setGone()
            }

            // Returning false lets SearchView run its default close handling after the label is
            // restored.
            setOnCloseListener {
                binding.layoutSearch.tvSearch.makeVisible()
                false
            }

            setOnQueryTextListener(object : SearchView.OnQueryTextListener {

                // Returning false leaves submit to SearchView; searching already happens on every
                // text change.
                override fun onQueryTextSubmit(query: String): Boolean = false

                override fun onQueryTextChange(newText: String): Boolean {
                    // Trimming every character up to the space drops spaces and control
                    // characters, so a query of only blanks, such as "   ", takes the cleared
                    // path.
                    if (newText.trim { it <= ' ' }.isNotEmpty()) {
                        shouldScrollAfterSearchResult = true
                        batchDetails?.let {
                            viewModel.searchTests(it.batchCode, newText)
                        }
                        return true
                    }
                    // A blank query ends search mode and falls back to the unfiltered items the
                    // view model holds.
                    viewModel.clearSearchResults()
                    // After clearSearch the flag is consumed here once, so the reset does not
                    // resubmit the list or scroll.
                    if (!searchCleared) {
                        testsAdapter?.submitList(viewModel.currentItems())
                        scrollToTop()
                    } else {
                        searchCleared = false
                    }
                    // Chooses between the empty state and the list header from what the adapter
                    // now holds.
                    if (testsAdapter?.itemCount == 0) {
                        binding.clHeader.setGone()
                        binding.llNoTests.makeVisible()
                        setTestsVisibility(viewModel.isTutorRole())
                    } else {
                        binding.llUpperData.makeVisible()
                        binding.clHeader.makeVisible()
                        binding.llNoTests.setGone()
                    }
                    return true
                }

            })
        }
    }

    private fun scrollToTop() {
        binding.rvTests.scrollToPosition(0)
    }

    /**
     * Called for every successful tests response. It replaces the whole list, returns to the top
     * and rebinds the scoreboard cards.
     */
    fun showTests(testList: List<TestListUiModel>,
                  studentCount: Int,
                  summary: ScoreBoardSummary?,
                  card: FooterCard?) {

        // The count is the batch's students; -1 or 0 both mean none. For example, 5 gives
        // true and -1 gives false. This decides whether the add button opens test creation or the
        // add-students dialog.
        hasStudents = (studentCount != -1) && (studentCount > 0)

        testsAdapter?.submitList(testList)

        scrollToTop()

        // This also decides which of the two swipe layouts accepts pulls.
        updateForTestCount(testList.size)
        bindScoreboard(summary, card)
    }

    /**
     * Applies a search response. A null or empty query restores the plain list and its upper
     * section. A non-empty query toggles the empty state from the result size.
     */
    private fun updateTestList(query: String?, shouldClearList: Boolean, testList: List<TestListUiModel>) {
        if (query.isNullOrEmpty()) {
            testsAdapter?.submitList(testList)
            binding.llUpperData.makeVisible()

        } else {

            // With a query, every response carries all pages loaded so far and replaces the list.
            testsAdapter?.submitList(testList)

            // The flag is cleared before scrolling, so paging through later results of the same
            // query does not jump back to the top.
            if (shouldScrollAfterSearchResult) {
                shouldScrollAfterSearchResult = false
                scrollToTop()
            }

            // An empty search result hides the add buttons for every role, unlike the blank-query
            // path, which follows the tutor role.
            if (testList.size == 0) { // empty state
                setTestsVisibility(false)
                binding.llNoTests.makeVisible()
                binding.clHeader.setGone()
            } else {
                // The upper section stays hidden while search results show; a blank query brings
                // it back.
                binding.llUpperData.setGone()
                binding.llNoTests.setGone()
                binding.clHeader.makeVisible()
            }
        }
    }

    /**
     * Does nothing when the view is already expanded. Otherwise it hides the label and opens the
     * field.
     */
    private fun expandSearchView() {
        if (binding.layoutSearch.searchView.isIconified) {
            binding.layoutSearch.tvSearch.setGone()
            binding.layoutSearch.searchView.isIconified = false
        }
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they detach with the view. A SUCCESS with null
     * data only stops the indicator. Search progress uses the tests swipe layout directly, while
     * tests and test-link progress go through showRefreshing.
     */
    private fun observeViewModel() {
        viewModel.searchLiveData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                ResourceStatus.LOADING -> setRefreshing(true)
                ResourceStatus.ERROR -> setRefreshing(false)
                ResourceStatus.SUCCESS -> {
                    setRefreshing(false)
                    val response = it.data ?: return@Observer
                    updateTestList(response.query, response.refresh, response.tests)
                }

                else -> {
                }
            }
        })

        viewModel.testsLiveData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                ResourceStatus.LOADING -> showRefreshing()
                ResourceStatus.ERROR -> hideRefreshing()
                ResourceStatus.SUCCESS -> {
                    hideRefreshing()
                    val tests = it.data ?: return@Observer
                    showTests(tests.tests, tests.studentCount, tests.summary, tests.footer)
                }

                else -> {
                }
            }
        })

        // A resolved link for a started test opens the matching test screen.
        viewModel.testLinkLiveData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                ResourceStatus.LOADING -> showRefreshing()
                ResourceStatus.ERROR -> hideRefreshing()
                ResourceStatus.SUCCESS -> {
                    hideRefreshing()
                    val testLinkModel = it.data ?: return@Observer
                    openTestLink(testLinkModel.link, testLinkModel.model)
                }

                else -> {
                }
            }
        })
    }

    /**
     * Only a ProProfs link opens WebTestActivity under request code 1324, and that result
     * refreshes only on RESULT_OK. Any other source, and a null link, opens the CMS web view under
     * 101 with a URL that may be null.
     */
    fun openTestLink(testLink: TestLinkModel.TestLink?, model: TestBaseModel?) {
        if (testLink != null && testLink.onlineTestType == Constants.TestSource.PRO_PROFS.value) {
            val intent = Intent(activity, WebTestActivity::class.java)
                    .putExtra("PARAM_TEST", model)
                    .putExtra("PARAM_URL", testLink.url)
            startActivityForResult(intent, 1324)
        } else {
            startActivityForResult(
                    Intent(activity, CMSWebviewActivity::class.java)
                            .putExtra("PARAM_CMS_URL", testLink?.url),
                    101)
        }
    }

    /**
     * Hosting this fragment in an activity that does not implement OnBatchActionListener throws at
     * attach time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnBatchActionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * setupRootView runs the activity component's inject before vmFactory is read, so anything
     * injected there is in place when the ViewModelProvider is built.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentRennoLixBinding.inflate(inflater, container, false)
        val view = binding.root
        setupRootView(view)
        viewModel =
                ViewModelProvider(this, vmFactory).get(RennoLixViewModel::class.java)
        return view
    }

    private fun setupRootView(view: View) {
        activityComponent.inject(this)
        // The binding root must be a ViewGroup, or this cast throws ClassCastException.
        bindViews(view as ViewGroup)
    }

    /**
     * Reloads the unfiltered list and shows progress; it does nothing while batchDetails is null.
     */
    override fun onRetryRequested() {
        batchDetails?.let {
            viewModel.loadTests(it.batchCode)
            showProgress(true)
        }
    }

    /**
     * Only stores the value; the current list is not reloaded.
     */
    fun setCoownerSettings(settings: BatchCoownerSettings?) {
        coownerSettings = settings
    }

    fun setBatchDetails(details: BatchBaseModel?) {
        batchDetails = details
    }

    /**
     * Touches only the tests swipe layout and is used by the search and paging paths.
     */
    fun setRefreshing(refreshing: Boolean) {
        binding.swipeRefreshTests.isRefreshing = refreshing
    }

    /**
     * Despite the parameter name, it toggles only the empty-state add button and the floating add
     * button.
     */
    private fun setTestsVisibility(shouldShowAll: Boolean) {
        binding.run {
            btnEmptyAdd.visibility = shouldShowAll.toVisibleOrGone
            fabAddStudents.visibility = shouldShowAll.toVisibleOrGone
        }
    }

    /**
     * Tutors, when the host enables adding students, go to the ongoing performance screen if
     * canManageTests allows it, or see an access error. Everyone else reaches one of two student
     * paths or nothing.
     */
    override fun onTestClick(test: TestBaseModel) {
        if (viewModel.isTutorRole() && listener?.isAddStudentsEnabled() == true) {
            if (canManageTests()) {
                openOngoingTestPerformance(test, true)
            } else {
                showErrorToast(R.string.faculty_access_error)
            }
            return
        }

        when {
            // testDateType equal to 2 opens the performance screen with viewAll false. Online or
            // practice tests already attempted open it with viewAll true. Other tests ignore the
            // tap.
            test.testDateType == 2 -> openTestPerformance(test, false)
            (test.testType == Constants.TestMode.Online.value || test.testType == Constants.TestMode.Practice.value) && test.isAttempted.isYes() -> openTestPerformance(test, true)
        }
    }

    /**
     * Request code 102 reloads the list on return, whatever the result.
     */
    private fun openTestPerformance(test: TestBaseModel, viewAll: Boolean) {
        val intent = Intent(activity, StudentTestPerformanceActivity::class.java).apply {
            putExtra("param_test", test)
            putExtra("param_batch_details", batchDetails)
            putExtra(StudentTestPerformanceActivity.PARAM_VIEW_ALL, viewAll)
        }
        startActivityForResult(intent, 102)
    }

    /**
     * Also passes the co-owner settings, unlike the student screen. Request code 777 reloads on
     * return.
     */
    private fun openOngoingTestPerformance(model: TestBaseModel, isOngoing: Boolean) {
        val intent = Intent(activity, TestPerformanceActivity::class.java).apply {
            putExtra("param_test", model)
            putExtra("param_batch_details", batchDetails)
            putExtra("param_coowner_settings", coownerSettings)
            putExtra("param_is_ongoing", isOngoing)
        }
        startActivityForResult(intent, 777)
    }

    /**
     * The header layout is enabled only while the list is empty, so the indicator appears on
     * whichever layout the user can see.
     */
    override fun showRefreshing() {
        if (binding.swipeRefreshHeader.isEnabled) {
            binding.swipeRefreshHeader.isRefreshing = true
        } else {
            binding.swipeRefreshTests.isRefreshing = true
        }
    }

    /**
     * Clears both layouts, since either may have been started.
     */
    override fun hideRefreshing() {
        binding.swipeRefreshHeader.isRefreshing = false
        binding.swipeRefreshTests.isRefreshing = false
    }

    // True while the active swipe layout is not showing its refresh indicator
    override fun isRefreshing(): Boolean {
        return if (binding.swipeRefreshHeader.isEnabled)
            !binding.swipeRefreshHeader.isRefreshing
        else {
            !binding.swipeRefreshTests.isRefreshing
        }
    }

    /**
     * The host activity supplies these through onAttach. isAddStudentsEnabled gates both the tutor
     * tap path and the add button flow.
     */
    interface OnBatchActionListener {
        fun onAddStudentsRequested()

        fun isAddStudentsEnabled(): Boolean
    }

    /**
     * Codes 777, 101, 102 and 1231 always reload. 1324 reloads only on RESULT_OK. 434 with
     * RESULT_OK shows a share dialog when sharing data came back, then reloads. 434 with any other
     * result, and unknown codes, do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            777,
            101,
            102,
            1231 -> {
                refreshTests()
                return
            }
            1324 -> {
                if (resultCode == Activity.RESULT_OK) {
                    refreshTests()
                }
            }

            434 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val sharingData = data?.getParcelableExtra<AppSharingData>("PARAM_SHAREABILITY_DATA")
                    if (sharingData != null) {
                        ShareDialogFactory.create(requireContext(), sharingData, this).show()
                    }
                    refreshTests()
                    return
                }
            }
        }
    }

    /**
     * Always drops the search first, so the reload shows the unfiltered list. A null batchCode
     * ends the method without loading.
     */
    private fun refreshTests() {
        clearSearch()
        batchDetails?.let {
            val batchCode = it.batchCode ?: return
            viewModel.loadTests(batchCode)
        }
    }

    /**
     * The flag is raised before setQuery, so the query listener sees it when the text is emptied.
     * Setting isIconified to true collapses the field.
     */
    private fun clearSearch() {
        searchCleared = true
        binding.layoutSearch.searchView.setQuery("", false)
        binding.layoutSearch.searchView.clearFocus()
        binding.layoutSearch.searchView.isIconified = true
    }

    /**
     * The tests list can be pulled to refresh only while the app bar is fully expanded, at offset
     * 0. This can override the state set by updateForTestCount.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        binding.swipeRefreshTests.isEnabled = verticalOffset == 0
    }

    /**
     * Disposes the event subscription only if it is still live.
     */
    override fun onDestroy() {
        eventsDisposable?.takeIf { !it.isDisposed }?.apply { dispose() }
        listener = null
        super.onDestroy()
    }

    /**
     * Disposing any earlier subscription first keeps a single subscription when the view is made
     * again.
     */
    private fun subscribeToEvents() {
        eventsDisposable?.dispose()
        // The event bus subscription is held here and disposed when the view is made again and in
        // onDestroy.
        eventsDisposable = (requireActivity().applicationContext as ClassplusApplication).component().eventBus()
                .subscribe {
                    // A BatchEvent reloads the list and clears the search.
                    if (it is BatchEvent) {
                        refreshTests()
                    }
                    // A BatchCodeEvent changes the code in place, so later loads and searches use
                    // the new code.
                    if (it is BatchCodeEvent) {
                        batchDetails?.batchCode = it.batchCode
                    }
                }
    }

    /**
     * Only online and practice tests start here, and only students may start them; other test
     * types ignore the tap. With a peer-challenge deeplink and the org flag set, the link opens in
     * a web view under 1231, which reloads on return. Otherwise the view model starts the test.
     */
    override fun onStartTest(model: TestBaseModel) {
        if (model.testType == Constants.TestMode.Online.value || model.testType == Constants.TestMode.Practice.value) {
            if (viewModel.isStudentRole()) {
                if (model.attemptDeeplink != null && model.peerEnabledForOrg.isTrue()) {
                    var url = model.attemptDeeplink?.paramOne
                    // The {hash} placeholder is replaced with the session hash, so "a/{hash}" with
                    // hash "ab" becomes "a/ab". If the session has no hash, url becomes null.
                    if (url?.contains("{hash}") == true) {
                        url = viewModel.userSession().hash?.let { hash ->
                            url?.replace("{hash}", hash)
                        }
                    }
                    val intent = Intent(requireContext(), PeerChallengeWebViewActivity::class.java).apply {
                        putExtra("PARAM_URL", url)
                        putExtra("PARAM_TEST_NAME", model.testName)
                        putExtra("PARAM_TITLE", batchDetails?.name)
                    }
                    startActivityForResult(intent, 1231)
                } else {
                    viewModel.startTest(model)
                }
            } else {
                showInfoMessage(getString(R.string.only_students_can_give_test))
            }
        }
    }

    override fun isStudentRole(): Boolean {
        return viewModel.isStudentRole()
    }

    /**
     * All three add buttons share this gate, so what a tap opens depends on permissions and on
     * hasStudents.
     */
    private fun openAddStudents() {
        showNoStudentsDialog("BUTTON")
    }

    /**
     * A dialog is built on every call, even when a path below returns before showing it.
     */
    private fun showNoStudentsDialog(from: String) {
        val noStudentsDialog = ActionDialog(
                requireContext(),
                4,
                R.drawable.ic_delete_dialog,
                getString(R.string.no_students_added),
                getString(R.string.no_students_in_batch_please_add_students),
                getString(R.string.add_students),
                (object : ActionDialog.DialogClickListener {
                    override fun onPositiveClick(which: Int) {
                        listener?.onAddStudentsRequested()
                    }

                    override fun onNegativeClick(which: Int) {
                    }
                }), true,
                getString(R.string.cancel),
                true)

        try {
            val attributes = HashMap<String, Any?>()
            attributes["from"] = from
            batchDetails?.let {
                attributes["batchId"] = it.batchId
                attributes["batchCode"] = it.batchCode
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }

        // The whole flow runs only when the host enables adding students; otherwise a tap does
        // nothing.
        if (listener?.isAddStudentsEnabled() == true) {
            if (canManageTests()) {
                // With students present this opens the create-test screen (result 434) and
                // returns before any dialog. The dialog is reached only when the batch has no
                // students and the user may manage students.
                if (hasStudents) {
                    val intent = Intent(activity, CreateTestActivity::class.java).apply {
                        putExtra("param_batch_details", batchDetails)
                    }
                    startActivityForResult(intent, 434)
                    return
                }

                // Owner status comes from the batch's ownerId; a missing batch or ownerId counts
                // as not owner.
                val isOwner = batchDetails?.ownerId?.let { viewModel.isOwner(it) } ?: false
                // A co-owner needs student-management permission on top of the test permission
                // that canManageTests already checked.
                val canManageStudents = isOwner || coownerSettings?.studentManagementPermission.isYes()

                if (!canManageStudents) {
                    showErrorMessage(R.string.faculty_access_error)
                    return
                }

                if (!noStudentsDialog.isShowing) {
                    noStudentsDialog.show()
                }
            } else {
                showErrorToast(R.string.faculty_access_error)
            }
        }
    }

    /**
     * True for any query with a non-blank character.
     */
    private fun hasSearchQuery(): Boolean {
        return getSearchQuery() != null
    }

    /**
     * Returns the query untrimmed, or null when it is blank, so "  x " is returned as typed and "
     * " gives null.
     */
    private fun getSearchQuery(): String? {
        val searchQuery = binding.layoutSearch.searchView.query.toString()
        return if (searchQuery.trim { it <= ' ' }.isEmpty()) {
            null
        } else searchQuery
    }

    /**
     * Permission checks are answered entirely by the view model.
     */
    override fun checkPermissions(vararg permission: String): Array<Permission> {
        return viewModel.getPermissions(*permission)
    }

    /**
     * The owner, or a co-owner whose test permission is yes, may manage tests. Both the tutor tap
     * path and the add button flow depend on this check.
     */
    private fun canManageTests(): Boolean {
        val isOwner = batchDetails?.ownerId?.let { viewModel.isOwner(it) } ?: false
        val isFaculty = coownerSettings?.testPermission.isYes()

        return isOwner || isFaculty
    }

    /**
     * For 3 tests, the header and list show, and only the tests layout takes pulls. For 0 tests,
     * the empty state shows, only the header layout takes pulls, and the add buttons follow the
     * tutor role.
     */
    private fun updateForTestCount(testsCount: Int) {
        if (testsCount > 0) {
            binding.run {
                clHeader.makeVisible()
                llNoTests.setGone()
                rlTestsPresent.makeVisible()
                swipeRefreshHeader.isEnabled = false
                swipeRefreshTests.isEnabled = true
            }
        } else {
            binding.run {
                llNoTests.makeVisible()
                setTestsVisibility(viewModel.isTutorRole())
                swipeRefreshHeader.isEnabled = true
                swipeRefreshTests.isEnabled = false
                rlTestsPresent.setGone()
            }
        }
    }

    /**
     * Binds only for the student role; for other roles both cards keep their layout state. A null
     * summary hides the challenge card. A null scoreboardCard leaves that card visible with
     * whatever it held before. A null footer hides the win-points row.
     */
    private fun bindScoreboard(summary: ScoreBoardSummary?, card: FooterCard?) {
        if (viewModel.isStudentRole()) {
            if (summary != null) {
                binding.tvChallenges.makeVisible()
                binding.llChallenges.layoutChallenges.makeVisible()
                binding.tvChallenges.text = summary.title
                summary.scoreboardCard?.let { challenge ->
                    ImageLoader.loadImage(binding.llChallenges.ivRank, challenge.info?.icon, ContextCompat.getDrawable(requireContext(), R.drawable.ic_rank))
                    binding.llChallenges.tvSubHeading.text = challenge.info?.subHeading
                    binding.llChallenges.tvHeading.text = challenge.info?.heading
                    ImageLoader.loadImage(binding.llChallenges.ivPriceCut, challenge.info2?.icon, ContextCompat.getDrawable(requireContext(), R.drawable.ic_price_cut))
                    binding.llChallenges.tvSubHeading2.text = challenge.info2?.subHeading
                    binding.llChallenges.tvHeading2.text = challenge.info2?.heading
                    ImageLoader.loadBackground(binding.llChallenges.ivBackground, challenge.backgroundUrl)

                    binding.llChallenges.tvCta.text = challenge.cta?.text
                    // Passes #009AE0 as the fallback color for the call-to-action text.
                    ImageLoader.setTextColorOrDefault(binding.llChallenges.tvCta, challenge.cta?.textColor, "#009AE0")
                    binding.llChallenges.tvCta.setOnClickListener {
                        challenge.cta?.deeplink?.let { deeplink ->
                            DeeplinkHandler.handle(requireContext(), deeplink, null)
                        }
                    }

                    challenge.footer?.let { footer ->
                        binding.llChallenges.rlWinPoints.makeVisible()
                        ImageLoader.loadImage(binding.llChallenges.ivLeftIcon, footer.leftIcon, ContextCompat.getDrawable(requireContext(), R.drawable.ic_flag_circle))
                        ImageLoader.loadImage(binding.llChallenges.ivRightIcon, footer.rightIcon, ContextCompat.getDrawable(requireContext(), R.drawable.ic_navigate_next_black))
                        binding.llChallenges.tvFooterText.text = footer.text
                        ImageLoader.setTextColorOrDefault(binding.llChallenges.tvFooterText, footer.textColor, "#000000")
                        // The click reads challenge.footer again at tap time rather than reusing
                        // the bound footer.
                        binding.llChallenges.rlWinPoints.setOnClickListener {
                            challenge.footer?.deeplink?.let { deeplink ->
                                DeeplinkHandler.handle(requireContext(), deeplink, null)
                            }
                        }
                    } ?: binding.llChallenges.rlWinPoints.setGone()
                }
            } else {
                binding.tvChallenges.setGone()
                binding.llChallenges.layoutChallenges.setGone()
            }

            // The footer card is bound on its own, whatever the summary held, and is hidden when
            // null.
            if (card != null) {
                binding.llWinCard.llWinPoints.makeVisible()
                ImageLoader.loadImage(binding.llWinCard.ivIcon, card.leftIcon, ContextCompat.getDrawable(requireContext(), R.drawable.ic_navigate_next_black))
                binding.llWinCard.tvText.text = card.text
                ImageLoader.setTextColorOrDefault(binding.llWinCard.tvText, card.textColor, "#000000")
                binding.llWinCard.llWinPoints.setOnClickListener {
                    card.deeplink?.let { deeplink ->
                        DeeplinkHandler.handle(requireContext(), deeplink, null)
                    }
                }
            } else {
                binding.llWinCard.llWinPoints.setGone()
            }
        }
    }

}
