/*
 * Calls the outstanding-fees presenter makes on its screen: the upcoming summary, pages of fee
 * rows to append, and the batches for the filter.
 */
package payments.ui

import co.classplus.app.data.model.batch.list.BatchList
import co.classplus.app.data.model.payments.transactions.FeeTransaction
import co.classplus.app.data.model.payments.transactions.UpcomingSummaryModel
import co.classplus.app.ui.base.MvpView

/** The outstanding-fees list as [FeeTransactionsPresenter] drives it. */
interface FeeTransactionsView : MvpView {

    fun showSummary(summary: UpcomingSummaryModel)

    /** One page of rows, to append. */
    fun showTransactions(transactions: ArrayList<FeeTransaction>)

    fun showBatches(batches: List<BatchList>)
}
