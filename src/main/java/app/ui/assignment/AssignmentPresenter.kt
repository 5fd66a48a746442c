/*
 * Builds assignment requests through one helper that passes every filter set through
 * CountFormatter.formatIds, mapping missing data to an empty list. The filtered flag separates
 * full loads from filter results: once a filter is requested, later status loads stop adding rows
 * until fetchAssignments runs again. Every request goes through the base load with hideRefreshing
 * attached.
 */
package app.ui.assignment

import app.constants.Constants
import app.constants.CountFormatter
import co.classplus.app.data.model.studentprofile.Assignment.AssignmentModel
import co.classplus.app.data.model.studentprofile.Assignment.AssignmentsResponse
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.classplus.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider

/**
 * The assignments tab's presenter: a student's assignments (all, or of one status), filtered, and the
 * filter's lists (the student's batches and purchased courses), loaded with the whole list.
 */
open class AssignmentPresenter<V : AssignmentListView>(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    /** A filter was asked for since the last full load: the status lists no longer add to the list. */
    private var filtered = false

    /**
     * Compares the stored user type with the role's value.
     */
    fun isTutor(): Boolean = dataManager.getUserType() == Constants.UserRole.TUTOR.value

    fun isParent(): Boolean = dataManager.getUserType() == Constants.UserRole.PARENT.value

    /** All the student's assignments; an empty list ends the list. The filter's lists come along. */
    fun fetchAssignments(userId: Int, tabCategory: String?) {
        // Clearing the flag lets status loads add to the list again.
        filtered = false
        view.showRefreshing()
        // No status and no filters, so the server returns every assignment. The three requests
        // here are started together, not in sequence.
        load(assignments(userId, tabCategory, null, null, null, null, null, null)) {
            if (it.isEmpty()) view.onAssignmentsEnd() else view.showAssignments(it)
        }
        load(dataManager.getBatchesProgress(dataManager.getAccessToken(), userId)) {
            // Reads the batches from the response's data object.
            view.showBatches(BatchProgressModel.listFrom(it.getAsJsonObject("data").get("batches")))
        }
        load(dataManager.getPurchasedCourses(dataManager.getAccessToken(), userId, null)) {
            // Any missing level of the response gives an empty course list.
            view.showCourses(it.data?.responseData?.courses ?: ArrayList())
        }
    }

    /** The student's submitted assignments ([status] 2), added to the list. */
    fun loadAssignments(userId: Int, status: Int) = loadStatus(userId, status)

    /** The student's pending assignments ([status] 3), added to the list. */
    fun loadPendingAssignments(userId: Int, status: Int) = loadStatus(userId, status)

    /**
     * Empty results are ignored. So is any result arriving after a filter was requested, even a
     * status load started before it, which keeps the filtered list unmixed.
     */
    private fun loadStatus(userId: Int, status: Int) = load(assignments(userId, null, status, null, null, null, null, null)) {
        if (it.isNotEmpty() && !filtered) view.showAssignments(it)
    }

    /** The assignments of the filter; an empty result ends the list with the filter's empty state. */
    fun fetchFilteredAssignments(userId: Int, tabCategory: String?, batchIds: HashSet<Int>, courseIds: HashSet<Int>,
                                 startDate: String?, endDate: String?, typeIds: HashSet<Int>) {
        // Set before the request, so status loads already in flight are blocked from adding to the
        // filter's result.
        filtered = true
        view.showRefreshing()
        load(assignments(userId, tabCategory, null, batchIds, courseIds, startDate, endDate, typeIds)) {
            // The result is shown even when empty, so the list clears before the end is signalled.
            view.showFilteredAssignments(it)
            if (it.isEmpty()) view.onAssignmentsEnd()
        }
    }

    /**
     * Null sets are passed through formatIds too, for the unfiltered calls.
     */
    private fun assignments(userId: Int, tabCategory: String?, status: Int?, batchIds: Set<Int>?, courseIds: Set<Int>?,
                            startDate: String?, endDate: String?, typeIds: Set<Int>?): Single<ArrayList<AssignmentModel>> =
        dataManager.getAssignments(dataManager.getAccessToken(), userId, tabCategory, status, CountFormatter.formatIds(batchIds),
            CountFormatter.formatIds(courseIds), startDate, endDate, CountFormatter.formatIds(typeIds))
            .map { response: AssignmentsResponse -> response.data?.assignments ?: ArrayList() }

    /**
     * Supplies hideRefreshing to the base three-argument load for every request here.
     */
    private fun <T : Any> load(request: Single<T>, show: (T) -> Unit) = load(request, { view.hideRefreshing() }, show)
}
