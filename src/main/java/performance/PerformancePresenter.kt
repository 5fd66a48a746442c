/*
 * Fetches a student's performance data and the filter lists through the data manager and hands the
 * results to the view. Every request goes through the private load, which hands the base load a
 * hideRefreshing callback alongside the result callback. fetch calls showRefreshing first, so each
 * performance fetch is bracketed by the two. Unset filters are sent as null, and set ones are
 * formatted by CountFormatter.formatIds. The role checks compare the stored user type with the
 * role constants.
 */
package performance

import app.constants.Constants
import app.constants.CountFormatter
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.classplus.app.data.model.studentprofile.performance.PerformanceResponseModel
import co.classplus.app.ui.base.BasePresenter
import co.classplus.app.ui.common.bottomSheet.MyBottomSheetDTO
import data.DataManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider

/**
 * The performance tab's presenter: a student's tests with marks, filtered, and the filter's lists (the
 * student's batches and purchased courses).
 */
open class PerformancePresenter<V : PerformanceView>(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /** The signed-in user is a parent. */
    fun isParent(): Boolean = dataManager.getUserType() == Constants.UserRole.PARENT.value

    /** The profile shown is a tutor's student, not the signed-in user's own. */
    fun isWard(): Boolean = dataManager.getUserType() == Constants.UserRole.TUTOR.value

    fun onBatchesLoaded(batches: ArrayList<BatchProgressModel>) {
        // Does nothing when no view is attached. Missing names become empty, and each row carries
        // its batch id.
        if (isViewAttached) view.showBatchFilters(batches.map { MyBottomSheetDTO(it.name.orEmpty(), null, it.batchId) })
    }

    /** The courses the student bought, for the filter ([type]: the filter's kind, 3). */
    @Suppress("UNUSED_PARAMETER")
    fun fetchCourses(userId: Int, type: Int) = load(dataManager.getPurchasedCourses(dataManager.getAccessToken(), userId, null)) {
        // A missing data or course list shows an empty list.
        view.showCourses(it.data?.responseData?.courses ?: ArrayList())
    }

    /** The student's batches, for the filter ([type]: the filter's kind, 2). */
    @Suppress("UNUSED_PARAMETER")
    fun fetchBatches(userId: Int, type: Int) = load(dataManager.getBatchesProgress(dataManager.getAccessToken(), userId)) {
        // Reads the batches from the data object of the raw JSON response.
        view.showBatchProgress(BatchProgressModel.listFrom(it.getAsJsonObject("data").get("batches")))
    }

    fun fetchPerformanceData(userId: Int, tabCategory: String, subTabId: Int, batchIds: HashSet<Int>, courseIds: HashSet<Int>,
                             startDate: String?, endDate: String?, testTypes: HashSet<Int>) =
        fetch(userId, tabCategory, subTabId, batchIds, courseIds, startDate, endDate, testTypes)

    /** The sub-tab's tests without filters (on open and on refresh). */
    fun loadFilters(userId: Int?, tabCategory: String?, subTabId: Int?) {
        // A null user id loads nothing.
        if (userId != null) fetch(userId, tabCategory, subTabId, null, null, null, null, null)
    }

    private fun fetch(userId: Int, tabCategory: String?, subTabId: Int?, batchIds: Set<Int>?, courseIds: Set<Int>?,
                      startDate: String?, endDate: String?, testTypes: Set<Int>?) {
        // Shown before the request and hidden again by the callback that load passes along.
        view.showRefreshing()
        load(dataManager.getPerformance(dataManager.getAccessToken(), userId, tabCategory, subTabId, CountFormatter.formatIds(batchIds),
            CountFormatter.formatIds(courseIds), startDate, endDate, CountFormatter.formatIds(testTypes))) { response: PerformanceResponseModel ->
            view.showPerformance(response)
        }
    }

    /**
     * Shared by every request here, so each one passes hideRefreshing along.
     */
    private fun <T : Any> load(request: Single<T>, show: (T) -> Unit) = load(request, { view.hideRefreshing() }, show)
}
