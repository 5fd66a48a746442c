/*
 * Declares the payments tab's presenter contract and implements it on top of BasePresenter's load
 * helper. fetchPayments stores the last response data in a field that the access and transaction
 * checks read, so those checks answer false while no data is loaded. One-off actions go through
 * call, which shows the loading indicator and hides it again when the request ends.
 */
package app.dalmero

import app.constants.Constants
import co.classplus.app.data.model.studentprofile.payments.PaymentsResponseModel
import co.classplus.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider

/** The payments tab's presenter: a user's fees, reminders and EMI payment. */
interface Presenter<V : PaymentsView> {

    fun attachView(view: V)

    fun detachView()

    fun isTutor(): Boolean

    fun fetchPayments(userId: Int, tabCategory: String)

    fun hasFacultyAccess(): Boolean

    fun isFeeAccessEnabled(): Boolean

    fun hasTransactions(): Boolean

    fun payWithEzEmi(instalmentId: Int)

    /** Sends a reminder of the instalment on the tutor's behalf. */
    fun sendReminder(userFeeId: Int, instalmentId: Int, tutorId: Int)

    fun getUserId(): Int

    fun getPermissionRequests(permission: String): Array<String>
}

class PaymentsTabPresenter<V : PaymentsView>(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), Presenter<V> {

    /**
     * The last loaded response data: null before the first fetch, and replaced by every successful
     * one.
     */
    private var data: PaymentsResponseModel.Data.ResponseData? = null

    override fun isTutor() = dataManager.getUserType() == Constants.UserRole.TUTOR.value

    /**
     * load receives the request, a lambda that hides both the refresh and the loading indicator,
     * and the success handler.
     */
    override fun fetchPayments(userId: Int, tabCategory: String) {
        view.showRefreshing()
        load(dataManager.getUserPayments(dataManager.getAccessToken(), userId, tabCategory), {
            view.hideRefreshing()
            view.hideLoading()
        }) { model ->
            data = model.data?.responseData
            val lists = data?.instalmentData
            // Shows the empty state when every instalment list that is present is empty. Absent
            // lists are skipped, so a response with no lists at all also counts as empty, because
            // all on an empty list is true.
            if (listOfNotNull(lists?.dueInstalments, lists?.upcomingInstalments, lists?.paidInstalments).all { it.isEmpty() })
                view.showEmptyState()
            else view.showPayments(data)
        }
    }

    override fun hasFacultyAccess() = data?.facultyAccess == Constants.Answer.YES.value

    override fun isFeeAccessEnabled() = data?.feeAccess == Constants.Answer.YES.value

    override fun hasTransactions() = data?.hasTransactions == Constants.Answer.YES.value

    override fun payWithEzEmi(instalmentId: Int) = call(dataManager.payWithEzEmi(dataManager.getAccessToken(), instalmentId)) {
        // Shows the message found under data in the JSON response; with no data object the toast
        // text is null.
        view.showToast(it.getAsJsonObject("data")?.get("message")?.asString)
    }

    override fun sendReminder(userFeeId: Int, instalmentId: Int, tutorId: Int) =
        call(dataManager.sendInstallmentReminder(dataManager.getAccessToken(), userFeeId, instalmentId, tutorId)) {
            view.showToastRes(co.rios.vmkev.R.string.reminder_sent_successfully)
        }

    override fun getUserId() = dataManager.getUserId()

    /**
     * Asks for exactly the one permission given.
     */
    override fun getPermissionRequests(permission: String) = arrayOf(permission)

    /**
     * Wraps a one-off request: turns the loading indicator on, and load's second lambda hides it
     * again.
     */
    private fun <T : Any> call(single: io.reactivex.Single<T>, onSuccess: (T) -> Unit) {
        view.showLoading()
        load(single, { view.hideLoading() }, onSuccess)
    }
}
