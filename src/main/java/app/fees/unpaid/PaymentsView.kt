/*
 * Implements the generic FeeTransactionsView callbacks as default methods that forward to this
 * screen's own callback names. An implementing screen writes only the onX methods and
 * resetFilters. It also gets the error handling from ErrorHandlingView.
 */
package app.fees.unpaid

import co.classplus.app.data.model.batch.list.BatchList
import co.classplus.app.data.model.payments.transactions.FeeTransaction
import co.classplus.app.data.model.payments.transactions.UnpaidSummaryModel
import co.classplus.app.data.model.payments.transactions.UpcomingSummaryModel
import mvp.ErrorHandlingView
import payments.ui.FeeTransactionsView

/** The outstanding-fees screen; the presenter's callbacks reach it under its own names. */
interface PaymentsView : ErrorHandlingView, FeeTransactionsView {

    fun resetFilters()

    fun showRefreshing()

    fun hideRefreshing()

    fun onBatchesLoaded(batches: List<BatchList>)

    fun onUnpaidSummaryLoaded(unpaidSummary: UnpaidSummaryModel)

    fun onTransactionsLoaded(transactions: ArrayList<FeeTransaction>)

    /**
     * Passing the summary straight through means an UpcomingSummaryModel is accepted wherever an
     * UnpaidSummaryModel is expected.
     */
    override fun showSummary(summary: UpcomingSummaryModel) = onUnpaidSummaryLoaded(summary)

    override fun showTransactions(transactions: ArrayList<FeeTransaction>) = onTransactionsLoaded(transactions)

    override fun showBatches(batches: List<BatchList>) = onBatchesLoaded(batches)
}
