/*
 * Holds a presenter's link to its screen and runs its network calls. A call goes through load: it
 * runs on the io scheduler and answers on the ui scheduler, and its subscription joins
 * compositeDisposable so onDetach can cancel it. Every answer is dropped once the view is
 * detached. A failure is wrapped as a RetrofitException and shown with a Retry, and the Retry
 * click runs the retry hooks with the call's Bundle and tag. The view must be attached through
 * onAttach before view is read.
 */
package co.classplus.app.ui.base

import android.os.Bundle
import app.constants.Constants
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.network.retrofit.RetrofitException
import co.rios.vmkev.R
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider

/**
 * The base of the app's presenters: the attached view, the data layer, the schedulers and the
 * calls in flight. A failed call reaches [handleError], which shows the server's message with a
 * Retry; Retry hands the call's Bundle and tag back to the presenter's retry hook (each presenter
 * overrides the one its contract names).
 */
open class BasePresenter<V : MvpView>(
    val dataManager: DataManager,
    val schedulerProvider: SchedulerProvider,
    val compositeDisposable: CompositeDisposable,
) {

    /**
     * Null while detached; view throws then, so callbacks check isViewAttached before reading it.
     */
    private var attachedView: V? = null

    val view: V
        get() = attachedView ?: throw IllegalStateException("No view attached")

    fun getMvpView(): V = view

    val isViewAttached: Boolean
        get() = attachedView != null

    open fun onAttach(view: V) {
        attachedView = view
    }

    fun attachView(view: V) = onAttach(view)

    open fun onDetach() {
        // clear disposes the calls in flight but leaves the container usable, so the presenter can
        // be attached again and load more calls.
        compositeDisposable.clear()
        attachedView = null
    }

    fun detachView() = onDetach()

    fun onDestroy() = onDetach()

    /**
     * Logged in means only that the data layer returns a non-null access token.
     */
    fun isLoggedIn(): Boolean = dataManager.getAccessToken() != null

    fun getOrganizationDetails(): OrganizationDetails? = dataManager.getOrgDetails()

    /** Shows the failure's message; Retry repeats the call through the presenter's retry hook. */
    fun handleError(exception: RetrofitException?, bundle: Bundle?, apiTag: String?) {
        // A failure that arrives after the screen is gone shows nothing.
        if (!isViewAttached) return
        val message = exception?.getErrorMessage()
            ?: ClassplusApplication.context.getString(R.string.something_went_wrong)
        view.showRetry(message) { retry(bundle, apiTag) }
    }

    /**
     * Any other Throwable is wrapped by RetrofitException.unexpectedError, so handleError always
     * receives a RetrofitException from this path.
     */
    fun handleApiError(throwable: Throwable?, bundle: Bundle?, apiTag: String?) =
        handleError(throwable as? RetrofitException ?: RetrofitException.unexpectedError(throwable), bundle, apiTag)

    private fun retry(bundle: Bundle?, apiTag: String?) {
        // All five hooks run in this order, and each is a no-op unless overridden. A presenter
        // that overrides one hook therefore gets exactly one retry.
        onResult(bundle, apiTag)
        retryRequest(bundle, apiTag)
        retryApiCall(bundle, apiTag)
        retryFailedCall(bundle, apiTag)
        retryPendingRequest(bundle, apiTag)
    }

    /** The retry hooks under the names the presenters give them; each overrides one. */
    open fun onResult(bundle: Bundle?, apiTag: String?) = Unit

    open fun retryRequest(bundle: Bundle?, apiTag: String?) = Unit

    open fun retryApiCall(bundle: Bundle?, apiTag: String?) = Unit

    open fun retryFailedCall(bundle: Bundle?, apiTag: String?) = Unit

    open fun retryPendingRequest(bundle: Bundle?, apiTag: String?) = Unit

    /** Whether the device has a network connection. */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val manager = ClassplusApplication.context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)
            as? android.net.ConnectivityManager
        // False when the connectivity service is missing or there is no active network.
        return manager?.activeNetworkInfo?.isConnected == true
    }
    /** A tutor: manages the fees of their students and filters them by batch. */
    open fun isCaretaker(): Boolean = dataManager.getUserType() == Constants.UserRole.TUTOR.value
    /** The body that removes a device from the account: this one, or with [allDevices] every one. */
    fun buildRemoveDeviceRequest(deviceId: String?, allDevices: Boolean): com.google.gson.JsonObject =
        com.google.gson.JsonObject().apply {
            // Both keys are always written; a null deviceId is stored by Gson as JSON null.
            addProperty("deviceId", deviceId)
            addProperty("allDevices", allDevices)
        }
    /** The tutor a caretaker acts for, -1 for none. */
    fun getSelectedTutorId(): Int = dataManager.getSelectedTutorId()

    /** Runs the request; its answer, to a view still attached, runs [done] and then [show], or the error handling. */
    fun <T : Any> load(request: io.reactivex.Single<T>, done: () -> Unit, show: (T) -> Unit) {
        // subscribeOn moves the request onto the io scheduler, and observeOn brings the answer
        // back to the ui scheduler, so done and show may touch views.
        compositeDisposable.add(request.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({
            if (!isViewAttached) return@subscribe
            // done runs first on both the success and the failure path, so work such as hiding a
            // loader happens either way.
            done()
            show(it)
        }, {
            if (!isViewAttached) return@subscribe
            done()
            // A failure from load carries no Bundle or tag, so the retry hooks receive nulls.
            handleApiError(it, null, null)
        }))
    }
}
