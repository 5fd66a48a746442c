/*
 * Callbacks the presenter uses to report results and failures to the settings screen.
 */
package app.settings.presenter

import co.classplus.app.ui.base.MvpView

/**
 * The settings screen as SettingsPresenter sees it.
 */
interface SettingsView : MvpView {

    fun onDeviceRemoved()

    /**
     * message is a string resource id.
     */
    fun showMessage(message: Int)

    fun showEmailSettingError()

    fun showSmsSettingError()

    fun showGroupStudyError()
}
