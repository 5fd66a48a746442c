/*
 * Builds the settings screen from stored values and forwards each switch change to the presenter.
 * The presenter answers through SettingsView: an error makes every switch show its stored value
 * again, and a removed device logs the user out and restarts at login. onCreate must inject and
 * attach before showSettings queries the presenter.
 */
package app.settings

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CompoundButton
import android.widget.Switch
import app.constants.Constants
import app.settings.presenter.SettingsPresenter
import app.settings.presenter.SettingsView
import co.classplus.app.ui.base.BaseActivity
import co.classplus.app.ui.common.loginV2.LoginLandingActivity
import co.rios.vmkev.R
import data.DataManager

/**
 * The app's settings: e-mail, SMS and group-study notices (kept by the server), the device's own
 * notification and push switches, and removing this device from the account.
 */
class SettingsActivity : BaseActivity(), SettingsView {

    /**
     * Provided by the activity component's inject in onCreate; using it before then throws.
     */
    lateinit var presenter: SettingsPresenter<SettingsView>
    lateinit var dataManager: DataManager

    private lateinit var swEmail: Switch
    private lateinit var swSms: Switch
    private lateinit var swGroupStudy: Switch
    private lateinit var swNotifications: Switch
    private lateinit var swPush: Switch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Injection must precede onAttach and showSettings, because both use the lateinit
        // presenter and dataManager.
        getActivityComponent().inject(this)
        presenter.onAttach(this)
        swEmail = findViewById(R.id.sw_email)
        swSms = findViewById(R.id.sw_sms)
        swGroupStudy = findViewById(R.id.sw_group_study)
        swNotifications = findViewById(R.id.sw_notifications)
        swPush = findViewById(R.id.sw_push)
        // Runs only after every switch is found, since bind touches all five lateinit switches.
        showSettings()
        findViewById<Button>(R.id.btn_remove_device).setOnClickListener { presenter.removeDevice() }
    }

    /** Shows the stored settings; a switch the user moves is sent to the presenter. */
    private fun showSettings() {
        // The e-mail state comes straight from dataManager: on only when the stored status equals
        // Answer.YES. The others ask the presenter or dataManager directly.
        bind(swEmail, dataManager.getEmailStatus() == Constants.Answer.YES.value) { presenter.updateEmailSettings(it) }
        bind(swSms, presenter.isSmsEnabled()) { presenter.updateSmsSettings(it) }
        bind(swGroupStudy, presenter.isGroupStudyEnabled()) { presenter.updateGroupStudySettings(it) }
        bind(swNotifications, dataManager.isNotificationEnabled()) { presenter.setNotificationEnabled(it) }
        bind(swPush, presenter.isPushEnabled()) { presenter.setPushEnabled(it) }
    }

    /**
     * Sets a switch without reporting the change: clearing the listener first keeps the
     * programmatic isChecked from calling the presenter.
     */
    private fun bind(switch: Switch, checked: Boolean, onChange: (Boolean) -> Unit) {
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = checked
        switch.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean -> onChange(isChecked) }
    }

    override fun onDeviceRemoved() {
        dataManager.setUserAsLoggedOut()
        // Clearing the task keeps back from returning to the logged-out settings screen.
        startActivity(LoginLandingActivity.createIntent(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    override fun showMessage(message: Int) = showToastRes(message)

    /**
     * A failed update redraws every switch from stored data, so the moved switch goes back to its
     * saved position.
     */
    override fun showEmailSettingError() = showSettings()

    override fun showSmsSettingError() = showSettings()

    override fun showGroupStudyError() = showSettings()

    override fun onDestroy() {
        // Detaching before super keeps late presenter replies from reaching a destroyed view.
        presenter.onDetach()
        super.onDestroy()
    }
}
