/*
 * Callbacks a paid-fees list screen implements: the batches for its filter, a reset of that batch
 * list, pages of transactions to append, and the paid-fee summary.
 */
package app.feemanagement.paidfees

import co.classplus.app.data.model.batch.list.BatchList
import co.classplus.app.data.model.payments.transactions.FeeTransaction
import co.classplus.app.data.model.payments.transactions.PaidSummaryModel
import co.classplus.app.ui.base.MvpView

/** The paid-fees list. */
interface PaidFeesView : MvpView {

    /**
     * Gives the batches that the screen offers as its filter.
     */
    fun showBatches(batches: List<BatchList>)

    fun onBatchesReset()

    /** One page of rows, to append. */
    fun showTransactions(transactions: ArrayList<FeeTransaction>)

    fun showSummary(paidSummaryModel: PaidSummaryModel)
}
