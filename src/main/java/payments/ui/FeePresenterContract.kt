/*
 * Maps the outstanding-fees contract onto this presenter's own methods through default
 * implementations, so an implementer supplies only the fee-named calls. The caretaker flag decides
 * three things: the user id sent with requests, whether the batch filter is offered, and whether
 * search by name is allowed.
 */
package payments.ui

import app.fees.unpaid.PaymentsPresenter
import data.DataManager

/**
 * What [FeeTransactionsPresenter] offers its view. It also serves the outstanding-fees screen,
 * whose contract ([PaymentsPresenter]) names the same calls differently: those names delegate here.
 */
interface FeePresenterContract<V : FeeTransactionsView> : PaymentsPresenter<V> {

    val dataManager: DataManager

    fun isCaretaker(): Boolean

    fun getHasMore(): Boolean

    /** True while a page is being loaded. */
    fun isLoadingPage(): Boolean

    fun resetPagination()

    fun setFilterKey(filterKey: String?)

    fun loadTransactions(startDate: String?, endDate: String?, tutorId: Int, batchIds: HashSet<Int>?)

    fun sendFeeReminder(recordId: Int, instalmentId: Int, tutorId: Int)

    override fun loadFeeTransactions(startDate: String?, endDate: String?, userId: Int, batchIds: HashSet<Int>?) =
        loadTransactions(startDate, endDate, userId, batchIds)

    override fun reset() = resetPagination()

    override fun isLoading() = isLoadingPage()

    override fun hasMore() = getHasMore()

    override fun setSearchQuery(query: String?) = setFilterKey(query)

    override fun sendReminder(userFeeId: Int, instalmentId: Int, userId: Int) = sendFeeReminder(userFeeId, instalmentId, userId)

    /** A caretaker sees the fees of their own students; -1 (no tutor filter) for everyone else. */
    override fun getUserId(): Int = if (isCaretaker()) dataManager.getUserId() else -1

    /** Only a caretaker's requests carry the batch filter, so no one else is shown it. */
    override fun isBatchFilterDisabled() = !isCaretaker()

    /**
     * Filters are never restricted here, whatever the role.
     */
    override fun isFilterRestricted() = false

    /**
     * Name search follows the same caretaker check.
     */
    override fun canSearchByName() = isCaretaker()
}
