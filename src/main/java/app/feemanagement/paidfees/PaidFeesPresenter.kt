/*
 * Loads paid fee instalments a page at a time and, separately, their totals, both for the same
 * dates, tutor, batches and search text, and hands the results to the attached view. offset and
 * hasMore carry the paging state between calls, so the screen calls resetPage before reloading
 * from the start. Every request goes through call, which runs it on the io scheduler, delivers on
 * the UI scheduler, and drops the result once the view has detached. Failed page and total
 * requests store their arguments so that retryRequest can repeat them.
 */
package app.feemanagement.paidfees

import android.os.Bundle
import app.constants.Constants
import app.constants.CountFormatter
import co.classplus.app.data.model.payments.transactions.FeeTransactionModel
import co.classplus.app.data.model.payments.transactions.PaidSummaryModel
import co.classplus.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider

/**
 * The paid-fees list: pages of 20 paid instalments and their totals with the same filters, and
 * the batches of the filter. The view's indicator hides once both the page and the totals are in.
 */
class PaidFeesPresenter<V : PaidFeesView>(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), MvpPresenter<V> {

    /**
     * This counts the rows fetched so far and is sent as the next page's offset.
     */
    private var offset = 0
    private var hasMore = true
    /**
     * There is one flag per request because the loading indicator is shared: when a page arrives
     * while the totals are still pending, the indicator stays on.
     */
    private var pageLoading = false
    private var summaryLoading = false
    private var searchQuery: String? = null

    /**
     * The loading flags and the search text are left as they are.
     */
    override fun resetPage() {
        offset = 0
        hasMore = true
    }

    override fun isLoading() = pageLoading

    override fun hasMorePages() = hasMore

    override fun setSearchQuery(query: String?) {
        searchQuery = query
    }

    override fun isTutor() = dataManager.getUserType() == Constants.UserRole.TUTOR.value

    override fun isStudent() = dataManager.getUserType() == Constants.UserRole.STUDENT.value

    /** Only a tutor's fees are filtered by batch. */
    override fun isBatchFilterRestricted() = !isCaretaker()

    override fun getPermissionArray(permission: String) = arrayOf(permission)

    /**
     * Chooses the user's own id when isCaretaker holds, and otherwise the selected tutor's id.
     */
    override fun getUserId() = if (isCaretaker()) dataManager.getUserId() else dataManager.getSelectedTutorId()

    override fun loadPayments(startDate: String?, endDate: String?, tutorId: Int, batchIds: HashSet<Int>?) {
        pageLoading = true
        view.showLoading()
        // A tutorId of -1 is sent as null.
        call(dataManager.getCaretakerTransactions(dataManager.getAccessToken(), Constants.FeeStatus.PAID.value, searchQuery,
            PAGE_SIZE, offset, startDate, endDate, tutorId.takeIf { it != -1 }, CountFormatter.formatIds(batchIds)),
            { model: FeeTransactionModel ->
                pageLoading = false
                // A full page means more rows may follow. For example, 20 rows move offset from 0
                // to 20, while 13 rows clear hasMore and leave offset unchanged.
                hasMore = model.transactionList.size >= PAGE_SIZE
                if (hasMore) offset += PAGE_SIZE
                hideLoadingIfIdle()
                view.showTransactions(model.transactionList)
            }, { pageLoading = false }, params(startDate, endDate, tutorId, batchIds), API_PAYMENTS)
    }

    override fun loadSummary(startDate: String?, endDate: String?, tutorId: Int, batchIds: HashSet<Int>?) {
        summaryLoading = true
        view.showLoading()
        call(dataManager.getPaidSummary(dataManager.getAccessToken(), searchQuery, startDate, endDate,
            tutorId.takeIf { it != -1 }, CountFormatter.formatIds(batchIds)),
            { model: PaidSummaryModel ->
                summaryLoading = false
                hideLoadingIfIdle()
                view.showSummary(model)
            }, { summaryLoading = false }, params(startDate, endDate, tutorId, batchIds), API_SUMMARY)
    }

    override fun loadBatches(tutorId: Int) {
        // Failures are ignored here and, because no tag is given, never retried. A response
        // without a list shows nothing. Names are sorted case-insensitively, so apple comes before
        // Banana.
        call(dataManager.getBatches(dataManager.getAccessToken(), tutorId.takeIf { it != -1 }?.toString(), null),
            { model -> model.totalBatches?.batchesList?.let { list -> view.showBatches(list.sortedBy { it.name.lowercase() }) } },
            {}, null, null)
    }

    override fun retryRequest(bundle: Bundle?, apiTag: String?) {
        // Only requests whose arguments were saved by params can be repeated; an unknown tag does
        // nothing.
        if (bundle == null) return
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val batchIds = bundle.getSerializable(KEY_BATCH_IDS) as HashSet<Int>?
        when (apiTag) {
            API_PAYMENTS -> loadPayments(bundle.getString(KEY_START), bundle.getString(KEY_END), bundle.getInt(KEY_TUTOR), batchIds)
            API_SUMMARY -> loadSummary(bundle.getString(KEY_START), bundle.getString(KEY_END), bundle.getInt(KEY_TUTOR), batchIds)
        }
    }

    private fun hideLoadingIfIdle() {
        if (!pageLoading && !summaryLoading) view.hideLoading()
    }

    /** Runs the call; its answer and failure reach an attached view only. A failure offers a retry of [apiTag]. */
    private fun <T : Any> call(single: Single<T>, onSuccess: (T) -> Unit, onFailure: () -> Unit, params: Bundle?, apiTag: String?) {
        // The subscription joins compositeDisposable, so disposing it cancels pending requests.
        compositeDisposable.add(single.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({
            if (isViewAttached) onSuccess(it)
        }, {
            if (!isViewAttached) return@subscribe
            onFailure()
            hideLoadingIfIdle()
            if (apiTag != null) handleApiError(it, params, apiTag)
        }))
    }

    /**
     * These keys are the ones retryRequest reads back, and batchIds goes in as a Serializable set.
     */
    private fun params(startDate: String?, endDate: String?, tutorId: Int, batchIds: HashSet<Int>?) = Bundle().apply {
        putString(KEY_START, startDate)
        putString(KEY_END, endDate)
        putInt(KEY_TUTOR, tutorId)
        putSerializable(KEY_BATCH_IDS, batchIds)
    }

    private companion object {
        /**
         * This is both the page size requested and the row count that marks a full page.
         */
        const val PAGE_SIZE = 20
        const val API_PAYMENTS = "API_PAYMENTS"
        const val API_SUMMARY = "API_SUMMARY"
        const val KEY_START = "PARAM_START_DATE"
        const val KEY_END = "PARAM_END_DATE"
        const val KEY_TUTOR = "CARETAKER_TUTOR_ID"
        const val KEY_BATCH_IDS = "SELECTED_BATCH_IDS"
    }
}
