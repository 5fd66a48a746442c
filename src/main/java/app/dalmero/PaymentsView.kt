/*
 * What the payments presenter drives: refreshing and loading indicators around a fetch, then
 * either the empty state or the payment data.
 */
package app.dalmero

import co.classplus.app.data.model.studentprofile.payments.PaymentsResponseModel
import co.classplus.app.ui.base.MvpView

/** The profile's payments tab as its presenter drives it. */
interface PaymentsView : MvpView {

    fun loadPayments()

    fun showEmptyState()

    fun showRefreshing()

    fun hideRefreshing()

    fun showPayments(data: PaymentsResponseModel.Data.ResponseData?)
}
