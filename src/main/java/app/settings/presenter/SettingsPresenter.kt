/*
 * Presenter for a settings screen. It reads stored flags through dataManager, and for email, SMS
 * and group study it sends updateSettings with a 1/0 property, saving the matching YES/NO value
 * locally only after the server accepts it. Each network call shows loading, runs on the io
 * scheduler, delivers on the ui scheduler, is held in compositeDisposable, and does nothing once
 * the view is detached. On a RetrofitException it hands handleApiError a call-type tag and, for
 * settings, a Bundle holding the requested value. onResult takes that tag and bundle back and
 * reissues the same call.
 */
package app.settings.presenter

import android.os.Bundle
import android.text.TextUtils
import app.constants.Constants
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import io.reactivex.disposables.CompositeDisposable
import co.rios.vmkev.R
import data.DataManager
import com.google.gson.JsonObject
import yi.SchedulerProvider
import javax.inject.Inject

class SettingsPresenter<V : SettingsView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable),
    SettingsMvpPresenter<V> {

    /**
     * Only the exact YES value counts as enabled, so a NO value or any other stored value reads as
     * false.
     */
    override fun isGroupStudyEnabled(): Boolean {
        return dataManager.getGroupStudyStatus() == Constants.Answer.YES.value
    }

    override fun setNotificationEnabled(isEnabled: Boolean) {
        dataManager.setNotificationEnabled(isEnabled)
    }

    override fun isSmsEnabled(): Boolean {
        return dataManager.getSmsStatus() == Constants.Answer.YES.value
    }

    /**
     * Loading is hidden on every path. The view gets onDeviceRemoved on success or when no device
     * id is stored, but not on failure.
     */
    override fun removeDevice() {
        view.showLoading()
        val deviceId = dataManager.getDeviceId()
        if (!TextUtils.isEmpty(deviceId)) {
            compositeDisposable.add(
                dataManager
                    .removeDevice(dataManager.getAccessToken(), buildRemoveDeviceRequest(deviceId, false))
                    .subscribeOn(schedulerProvider.ioScheduler())
                    .observeOn(schedulerProvider.uiScheduler())
                    .subscribe({ response ->
                        if (!isViewAttached) return@subscribe
                        view.hideLoading()
                        view.onDeviceRemoved()
                    }) { throwable ->
                        if (!isViewAttached) return@subscribe
                        view.hideLoading()
                        // Only RetrofitException goes to handleApiError, with no bundle, because
                        // removeDevice needs no input to retry. Other errors only hide the loader.
                        if (throwable is RetrofitException) {
                            handleApiError(throwable, null, API_REMOVE_DEVICE)
                        }
                    })
        } else {
            // Without a stored id the server knows no device to remove: the session ends here.
            view.hideLoading()
            view.onDeviceRemoved()
        }
    }

    override fun hasFeature(): Boolean {
        return dataManager.hasFeature()
    }

    override fun updateEmailSettings(isOn: Boolean) {
        view.showLoading()
        compositeDisposable.add(
            dataManager.updateSettings(
                dataManager.getAccessToken(),
                buildEmailRequest(isOn)
            )
                .subscribeOn(schedulerProvider.ioScheduler())
                .observeOn(schedulerProvider.uiScheduler())
                .subscribe({ response ->
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    // Saving only after success leaves the previously stored value in place when
                    // the request fails.
                    saveEmailSetting(isOn)
                    view.showMessage(R.string.email_settings_updated)
                }) { throwable ->
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    // The view is told of the failure before the retry data is prepared, whatever
                    // the error type.
                    view.showEmailSettingError()
                    // The bundle records the value the user asked for, so a retry through onResult
                    // sends the same choice.
                    val data = Bundle()
                    data.putBoolean(PARAM_EMAIL_ON, isOn)
                    if (throwable is RetrofitException) {
                        handleApiError(throwable, data, API_EMAIL_SETTING)
                    }
                })
    }

    override fun updateSmsSettings(value: Boolean) {
        view.showLoading()
        compositeDisposable.add(
            dataManager.updateSettings(
                dataManager.getAccessToken(),
                buildSmsRequest(value)
            )
                .subscribeOn(schedulerProvider.ioScheduler())
                .observeOn(schedulerProvider.uiScheduler())
                .subscribe({ response ->
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    saveSmsSetting(value)
                    view.showMessage(R.string.sms_settings_updated)
                }) { throwable ->
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    view.showSmsSettingError()
                    val data = Bundle()
                    data.putBoolean(PARAM_SMS_ON, value)
                    if (throwable is RetrofitException) {
                        handleApiError(throwable, data, API_SMS_SETTING)
                    }
                })
    }

    /**
     * The server receives the flag as a number; e.g. isOn true builds {"email":1} and false builds
     * {"email":0}.
     */
    private fun buildEmailRequest(isOn: Boolean): JsonObject {
        val obj = JsonObject()
        obj.addProperty("email", if (isOn) 1 else 0)
        return obj
    }

    /**
     * Same 1/0 encoding as the email request, under the isGroupStudyEnabled key.
     */
    private fun buildGroupStudyRequest(value: Boolean): JsonObject {
        val obj = JsonObject()
        obj.addProperty("isGroupStudyEnabled", if (value) 1 else 0)
        return obj
    }

    private fun buildSmsRequest(isOn: Boolean): JsonObject {
        val obj = JsonObject()
        obj.addProperty("sms", if (isOn) 1 else 0)
        return obj
    }

    override fun getUserType(): Int {
        return dataManager.getUserType()
    }

    /**
     * The stored YES/NO value is what isSmsEnabled-style readers compare against, so it must use
     * these constants.
     */
    private fun saveEmailSetting(isOn: Boolean) {
        if (isOn) {
            dataManager.setEmailStatus(Constants.Answer.YES.value)
        } else {
            dataManager.setEmailStatus(Constants.Answer.NO.value)
        }
    }

    override fun setPushEnabled(isEnabled: Boolean) {
        dataManager.setPushEnabled(isEnabled)
    }

    private fun saveGroupStudySetting(isOn: Boolean) {
        if (isOn) {
            dataManager.setGroupStudyStatus(Constants.Answer.YES.value)
        } else {
            dataManager.setGroupStudyStatus(Constants.Answer.NO.value)
        }
    }

    override fun isPushEnabled(): Boolean {
        return dataManager.isPushEnabled()
    }

    /**
     * Follows the same flow as the email and SMS updates, but shows the generic settings_updated
     * message and persists through saveGroupStudySetting.
     */
    override fun updateGroupStudySettings(value: Boolean) {
        view.showLoading()
        compositeDisposable.add(
            dataManager.updateSettings(
                dataManager.getAccessToken(),
                buildGroupStudyRequest(value)
            )
                .subscribeOn(schedulerProvider.ioScheduler())
                .observeOn(schedulerProvider.uiScheduler())
                .subscribe({ response ->
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    saveGroupStudySetting(value)
                    view.showMessage(R.string.settings_updated)
                }) { throwable ->
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    // showGroupStudyError runs for any error, while only RetrofitException is
                    // passed on for handling and retry.
                    view.showGroupStudyError()
                    val data = Bundle()
                    data.putBoolean(PARAM_GROUP_STUDY, value)
                    if (throwable is RetrofitException) {
                        handleApiError(throwable, data, API_GROUP_STUDY_SETTING)
                    }
                })
    }

    private fun saveSmsSetting(isOn: Boolean) {
        if (isOn) {
            dataManager.setSmsStatus(Constants.Answer.YES.value)
        } else {
            dataManager.setSmsStatus(Constants.Answer.NO.value)
        }
    }

    /**
     * A null callType or an unknown tag does nothing. The three setting tags read their value with
     * data!!, so a null bundle with one of those tags throws a NullPointerException.
     * API_REMOVE_DEVICE needs no bundle.
     */
    override fun onResult(data: Bundle?, callType: String?) {
        callType?.let {
            when (callType) {
                API_EMAIL_SETTING -> {
                    updateEmailSettings(data!!.getBoolean(PARAM_EMAIL_ON))
                }
                API_REMOVE_DEVICE -> {
                    removeDevice()
                }
                API_GROUP_STUDY_SETTING -> {
                    updateGroupStudySettings(data!!.getBoolean(PARAM_GROUP_STUDY))
                }
                API_SMS_SETTING -> {
                    updateSmsSettings(data!!.getBoolean(PARAM_SMS_ON))
                }
            }
        }
    }

    /**
     * The API_ tags link each handleApiError call to its branch in onResult, and the PARAM_ keys
     * name the Boolean stored in its bundle. A tag and its key must match between the sending
     * method and onResult.
     */
    companion object {
        private const val API_EMAIL_SETTING = "API_EMAIL_SETTING"
        private const val API_REMOVE_DEVICE = "API_REMOVE_DEVICE"
        private const val API_GROUP_STUDY_SETTING = "API_GROUP_STUDY_SETTING"
        private const val API_SMS_SETTING = "API_SMS_SETTING"
        private const val PARAM_EMAIL_ON = "PARAM_EMAIL_ON"
        private const val PARAM_GROUP_STUDY = "PARAM_GROUP_STUDY"
        private const val PARAM_SMS_ON = "PARAM_SMS_ON"
    }
}
