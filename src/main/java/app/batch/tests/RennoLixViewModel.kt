/*
 * Loads a batch's tests page by page through the data manager and publishes them as Resource
 * states on three LiveData streams. The full list and the current search each live in a Pages
 * object. A Pages object inserts a status heading wherever the test date type changes, and its
 * count of tests is the offset of the next request. First pages of the full list go to
 * testsLiveData, while later pages and every search go to searchLiveData. Requests run on the io
 * scheduler, answer on the ui one and are cancelled when the view model is cleared.
 */
package app.batch.tests

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.constants.Constants
import app.permissions.Permission
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.TestBaseModel
import co.classplus.app.data.model.batch.BatchTestsResponse
import co.classplus.app.data.model.jwplayer.HelpVideoData
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.model.peerchallenge.FooterCard
import co.classplus.app.data.model.peerchallenge.ScoreBoardSummary
import co.classplus.app.data.model.student.TestLinkModel
import co.classplus.app.ui.base.Resource
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import yi.SchedulerProvider

/**
 * The data of a batch's tests tab: the tests page by page, grouped under status headings (the
 * full list is cached), a search with its own pages, and the link to start a test.
 */
class RennoLixViewModel(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
) : ViewModel() {

    /**
     * The first page of tests; studentCount is what the add button's check reads: the batch's
     * students (without any, the button asks to add students before a test).
     */
    class TestsData(val tests: List<TestListUiModel>, val studentCount: Int, val summary: ScoreBoardSummary?, val footer: FooterCard?)

    /** All pages loaded so far of a search (query set) or of the full list (query null); refresh on a first page. */
    class SearchData(val query: String?, val refresh: Boolean, val tests: List<TestListUiModel>)

    class TestLinkData(val link: TestLinkModel.TestLink?, val model: TestBaseModel?)

    class UserSession(val hash: String?)

    /** One list of tests as loaded so far. */
    private class Pages {
        val items = ArrayList<TestListUiModel>()
        /**
         * The server's totalCount; loading stops once the tests held reach it.
         */
        var total = 0
        /**
         * Headings are not counted, so this is the offset of the next page.
         */
        val loaded get() = items.count { it is TestUiModel }

        /**
         * Each new test is compared with the last test held, across pages too. Types A, A, B give
         * heading A, two tests, heading B, one test, and a following page starting with B adds no
         * second B heading. A type that comes back after another gets a fresh heading.
         */
        fun add(tests: List<TestBaseModel>) = tests.forEach { test ->
            val last = items.lastOrNull { it is TestUiModel } as TestUiModel?
            if (last?.test?.testDateType != test.testDateType) items.add(TestStatusUiModel(test.testDateType))
            items.add(TestUiModel(test))
        }
    }

    val testsLiveData = MutableLiveData<Resource<TestsData>>()
    val searchLiveData = MutableLiveData<Resource<SearchData>>()
    val testLinkLiveData = MutableLiveData<Resource<TestLinkData>>()

    private val disposables = CompositeDisposable()
    /**
     * Requests still running. Keeping them lets a new first load or search cancel the old one, and
     * lets loadMoreTests skip while one runs.
     */
    private var listRequest: Disposable? = null
    private var searchRequest: Disposable? = null
    private val all = Pages()
    /**
     * Replaced, not cleared, on each new search, so answers for an older search fill their own
     * Pages and never the current one.
     */
    private var search = Pages()
    private var searchQuery: String? = null

    private fun token() = dataManager.getAccessToken()

    fun isTutorRole() = dataManager.getUserType() == Constants.UserRole.TUTOR.value

    fun isStudentRole() = dataManager.getUserType() == Constants.UserRole.STUDENT.value

    fun helpVideos(): List<HelpVideoData?>? = dataManager.getHelpVideos()

    /** The cached full list. */
    fun currentItems(): List<TestListUiModel> = all.items

    fun organizationDetails(): OrganizationDetails? = dataManager.getOrgDetails()

    fun userSession() = UserSession(token())

    fun isOwner(ownerId: Int) = ownerId == dataManager.getUserId()

    fun getPermissions(vararg permissions: String): Array<Permission> = permissions.map {
        Permission(it, ContextCompat.checkSelfPermission(ClassplusApplication.context, it) == PackageManager.PERMISSION_GRANTED)
    }.toTypedArray()

    /**
     * A missing data part is read as an empty page.
     */
    private fun page(batchCode: String?, query: String?, offset: Int, onSuccess: (BatchTestsResponse.BatchTests) -> Unit, onError: (Throwable) -> Unit): Disposable =
        dataManager.getBatchTests(token(), batchCode, query, offset, PAGE_SIZE)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ onSuccess(it.data ?: BatchTestsResponse.BatchTests()) }, onError)
            .also { disposables.add(it) }

    /** Loads the first page of all tests, replacing the cache. */
    fun loadTests(batchCode: String?) {
        // Cancels any running request of the full list, a later page included, so an old answer
        // cannot overwrite the new first page.
        listRequest?.dispose()
        testsLiveData.value = Resource.loadingState()
        listRequest = page(batchCode, null, 0, {
            all.items.clear()
            all.add(it.tests)
            all.total = it.totalCount
            // A copy is sent, so later pages added to the cache do not change lists already handed
            // out.
            testsLiveData.value = Resource.successState(TestsData(ArrayList(all.items), it.studentCount, it.summary, it.footer))
        }, { testsLiveData.value = Resource.errorState(it) })
    }

    /** Loads the next page of the search for [query], or of all tests when it is null; nothing when all are in. */
    fun loadMoreTests(batchCode: String?, query: String?, onLoading: (Boolean) -> Unit) {
        // A query that is no longer the current search ends the call here.
        val pages = if (query == null) all else search.takeIf { query == searchQuery } ?: return
        val request = if (query == null) listRequest else searchRequest
        // Skips while a request of the same list still runs, or when all tests are in. With 10
        // loaded of 25 the next offset is 10; with 20 loaded of 20 nothing is asked.
        if (request?.isDisposed == false || pages.loaded >= pages.total) return
        onLoading(true)
        val next = page(batchCode, query, pages.loaded, {
            onLoading(false)
            pages.add(it.tests)
            pages.total = it.totalCount
            // Pages of the full list also go out here, with a null query, not on testsLiveData.
            searchLiveData.value = Resource.successState(SearchData(query, false, ArrayList(pages.items)))
        }, {
            onLoading(false)
            searchLiveData.value = Resource.errorState(it)
        })
        // Stored so the next call sees it running.
        if (query == null) listRequest = next else searchRequest = next
    }

    /** Starts a search: its first page. */
    fun searchTests(batchCode: String?, query: String) {
        searchRequest?.dispose()
        searchQuery = query
        search = Pages()
        // Captured so the answer fills this search's Pages even if another search has started.
        val pages = search
        searchLiveData.value = Resource.loadingState()
        searchRequest = page(batchCode, query, 0, {
            pages.add(it.tests)
            pages.total = it.totalCount
            searchLiveData.value = Resource.successState(SearchData(query, true, ArrayList(pages.items)))
        }, { searchLiveData.value = Resource.errorState(it) })
    }

    /** Drops the search; answers still on their way are ignored. */
    fun clearSearchResults() {
        searchRequest?.dispose()
        searchQuery = null
        search = Pages()
    }

    /** Starts a student's attempt and answers the test's link. */
    fun startTest(model: TestBaseModel) {
        testLinkLiveData.value = Resource.loadingState()
        // The model travels with the link so the observer knows which test it opens.
        disposables.add(dataManager.startBatchTest(token(), model.batchTestId)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ testLinkLiveData.value = Resource.successState(TestLinkData(it.data, model)) },
                { testLinkLiveData.value = Resource.errorState(it) }))
    }

    override fun onCleared() {
        disposables.dispose()
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
