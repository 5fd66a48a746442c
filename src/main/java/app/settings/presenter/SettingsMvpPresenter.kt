/*
 * Operations the settings screen needs: reading and writing each notification preference, feature
 * and role checks, and removing the device.
 */
package app.settings.presenter

import android.os.Bundle

/**
 * What the settings screen asks of its presenter.
 */
interface SettingsMvpPresenter<V : SettingsView> {

    fun isGroupStudyEnabled(): Boolean

    fun setNotificationEnabled(isEnabled: Boolean)

    fun isSmsEnabled(): Boolean

    fun removeDevice()

    fun hasFeature(): Boolean

    fun updateEmailSettings(isOn: Boolean)

    fun updateSmsSettings(value: Boolean)

    fun updateGroupStudySettings(value: Boolean)

    fun getUserType(): Int

    fun setPushEnabled(isEnabled: Boolean)

    fun isPushEnabled(): Boolean

    /**
     * callType names which request the returned data belongs to; data may be null.
     */
    fun onResult(data: Bundle?, callType: String?)
}
