/*
 * Contract for the outstanding-fees presenter, which is typed by its view. The transaction and
 * summary loads take the same date range, user and batch filter. isLoading and hasMore report the
 * paging state of the transaction list. The last three queries tell the screen which filters and
 * searches it may offer.
 */
package app.fees.unpaid

import mvp.MvpPresenter

/** The outstanding-fees screen's presenter: the list, its total, the batch filter and reminders. */
interface PaymentsPresenter<V> : MvpPresenter<V> {

    fun attachView(view: V)

    fun onDestroy()

    /**
     * Takes the same filters as loadSummary, so a single filter state can drive both the list and
     * its total.
     */
    fun loadFeeTransactions(startDate: String?, endDate: String?, userId: Int, batchIds: HashSet<Int>?)

    fun loadSummary(startDate: String?, endDate: String?, userId: Int, batchIds: HashSet<Int>?)

    fun reset()

    fun isLoading(): Boolean

    fun hasMore(): Boolean

    fun setSearchQuery(query: String?)

    fun sendReminder(userFeeId: Int, instalmentId: Int, userId: Int)

    fun loadBatches(userId: Int)

    fun getUserId(): Int

    fun isFilterRestricted(): Boolean

    fun isBatchFilterDisabled(): Boolean

    fun canSearchByName(): Boolean
}
