/*
 * Loads the tutor dashboard after making sure the user's settings are in SharedDataStore, and
 * answers the dashboard's role and profile questions from the stored login details. fetchDashboard
 * shows loading, runs both requests on the io scheduler and reports on the ui one; retryRequest
 * repeats it for the API_DASHBOARD tag.
 */
package calsalor

import android.os.Bundle
import app.constants.Constants
import app.store.SharedDataStore
import co.classplus.app.data.model.login_signup_otp.TutorLoginDetails
import co.classplus.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider

/**
 * Loads the tutor's dashboard and answers the role checks it shows by: an owner is a tutor who is
 * neither a sub-admin nor the organisation's faculty; SMS recharge follows the user's settings.
 */
class DashboardPresenter<V : CalsaLorView>(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun fetchDashboard() {
        view.showLoading()
        // The settings result is ignored, so the dashboard still loads when fetching settings
        // fails.
        compositeDisposable.add(loadSettings()
            .flatMap { dataManager.getTutorDashboard(dataManager.getAccessToken()) }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // The view may have gone while the request ran; the result is then dropped.
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                view.showDashboard(it)
            }, {
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                // The tag tells retryRequest which call to repeat.
                handleApiError(it, null, API_DASHBOARD)
            }))
    }

    /** The settings that recharge depends on, fetched here when the home has not loaded them yet. */
    private fun loadSettings(): Single<Boolean> =
        if (SharedDataStore.settingsFlow.value != null) Single.just(true)
        else dataManager.getSettings(dataManager.getAccessToken()).map {
            // Only the response's data object is stored, and isSmsRechargeEnabled reads it from
            // there.
            SharedDataStore.settingsFlow.value = it.getAsJsonObject("data")
            true
        }.onErrorReturnItem(false)

    override fun retryRequest(bundle: Bundle?, apiTag: String?) {
        if (apiTag == API_DASHBOARD) fetchDashboard()
    }

    /**
     * Null when the user's details are not TutorLoginDetails, which makes every check below false
     * or empty.
     */
    private fun tutor() = dataManager.getUserDetails() as? TutorLoginDetails

    fun isSmsRechargeEnabled(): Boolean =
        SharedDataStore.settingsFlow.value?.get("smsEnabled")?.takeUnless { it.isJsonNull }?.asInt == Constants.Answer.YES.value

    fun isFacultyLogin(): Boolean = tutor()?.premiumType == FACULTY

    fun isTutorOwner(): Boolean = tutor()?.let {
        it.user.isSubAdmin != Constants.Answer.YES.value && it.premiumType != FACULTY
    } ?: false

    fun getProfileImageUrl(): String = tutor()?.user?.imageUrl.orEmpty()

    fun getUserName(): String = tutor()?.user?.name.orEmpty()

    private companion object {
        const val API_DASHBOARD = "API_DASHBOARD"
        const val FACULTY = "faculty"
    }
}
