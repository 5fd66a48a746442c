/*
 * Drives the settings screen against a test server. Each test starts a server from SEED, signs in
 * user 2 and opens Settings from the drawer, and the After hook stops whichever server the test
 * started last. The e-mail, SMS and group-study switches are checked against both the server's
 * user record and the local data manager, while the push and notification switches are checked
 * only on the device. Other tests cover a failed update with a retry dialog and the removal of the
 * current device, which is found through the secure ANDROID_ID setting.
 */
package app.settings

import android.app.AlertDialog
import android.provider.Settings
import android.widget.Button
import android.widget.Switch
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.common.loginV2.LoginLandingActivity
import co.rios.vmkev.R
import co.rios.vmkev.openFromDrawer
import co.rios.vmkev.signIn
import co.rios.vmkev.startServer
import co.rios.vmkev.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class SettingsActivityTest {

    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication
    /**
     * lateinit because the server is started inside settings(); a test that starts another server
     * must assign it here so that stopServer stops the running one.
     */
    private lateinit var server: StubServer

    @After
    fun stopServer() = server.stop()

    private fun settings(mobile: String): SettingsActivity {
        server = startServer(app, SEED)
        signIn(app, server, mobile)
        return openFromDrawer(app, "Settings", SettingsActivity::class.java)
    }

    private fun SettingsActivity.switch(id: Int) = findViewById<Switch>(id)

    /**
     * single throws unless the server holds exactly one user with that id.
     */
    private fun user(id: Int) = server.users.single { it.get("id").asInt == id }

    @Test
    fun emailSmsAndGroupStudyAreKeptByTheServerAndPushSwitchesOnTheDevice() {
        val activity = settings("9000000002")
        assertTrue(activity.switch(R.id.sw_email).isChecked)
        assertFalse(activity.switch(R.id.sw_sms).isChecked)

        // Each triple is a switch, the server flag it sets and the new state. Group study is
        // turned on and then off, so after the loop the expected stored values are e-mail 0, SMS 1
        // and group study 0, as asserted below.
        for ((id, flag, on) in listOf(Triple(R.id.sw_email, "isEmailEnabled", false), Triple(R.id.sw_sms, "isSmsEnabled", true),
                Triple(R.id.sw_group_study, "isGroupStudyEnabled", true), Triple(R.id.sw_group_study, "isGroupStudyEnabled", false))) {
            activity.switch(id).isChecked = on
            // The loader is awaited before the server record is read, so each toggle's request has
            // finished before the next toggle starts.
            waitUntil { !activity.isLoading() }
            assertEquals(flag, if (on) 1 else 0, user(2).get(flag).asInt)
        }
        assertEquals("Settings updated", ShadowToast.getTextOfLatestToast())
        with(app.dataManager) {
            assertEquals(listOf(0, 1, 0), listOf(getEmailStatus(), getSmsStatus(), getGroupStudyStatus()))
        }

        // The asserts follow at once, with no wait for a loader, since these two flags are checked
        // only in local storage.
        activity.switch(R.id.sw_push).isChecked = false
        activity.switch(R.id.sw_notifications).isChecked = false
        assertFalse(app.dataManager.isPushEnabled())
        assertFalse(app.dataManager.isNotificationEnabled())

        // a new settings screen shows what is stored
        val again = openFromDrawer(app, "Settings", SettingsActivity::class.java)
        assertEquals(listOf(false, true, false, false, false), listOf(R.id.sw_email, R.id.sw_sms, R.id.sw_group_study,
            R.id.sw_push, R.id.sw_notifications).map { again.switch(it).isChecked })
    }

    @Test
    fun aRejectedChangeKeepsTheStoredValueAndOffersRetry() {
        val activity = settings("9000000002")
        // With the server stopped the update fails, so the switch must go back to off, the stored
        // SMS value must stay 0 and the loader must stop.
        server.stop()
        activity.switch(R.id.sw_sms).isChecked = true
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertFalse(activity.switch(R.id.sw_sms).isChecked)
        assertEquals(0, app.dataManager.getSmsStatus())
        assertFalse(activity.isLoading())

        // A new server is started and signed in before Retry is tapped, so the retried request can
        // succeed and set the flag to 1 both locally and on the server.
        server = startServer(app, SEED)
        signIn(app, server, "9000000002")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { app.dataManager.getSmsStatus() == 1 }
        assertEquals(1, user(2).get("isSmsEnabled").asInt)
    }

    @Test
    fun removingThisDeviceEndsItsSession() {
        // The device id the screen sends is read from ANDROID_ID and matches user 2's seeded
        // device.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-ravi")
        val activity = settings("9000000002")
        val token = app.dataManager.getAccessToken()
        activity.findViewById<Button>(R.id.btn_remove_device).performClick()
        waitUntil { activity.isFinishing }
        assertFalse(server.sessions.containsKey(token))
        assertNull(app.dataManager.getAccessToken())
        // Only user 1's device is left once user 2's device has been removed.
        assertEquals(listOf("device-asha"), server.devicesOf(1) + server.devicesOf(2))
        assertEquals(LoginLandingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aDeviceUnknownToTheServerOrWithoutIdStopsTheLoader() {
        // An id the seed does not list: the server refuses it with a message, and user 2's device
        // list stays as it was.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-other")
        val activity = settings("9000000002")
        activity.findViewById<Button>(R.id.btn_remove_device).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertFalse(activity.isLoading())
        assertEquals("This device is not registered", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertEquals(listOf("device-ravi"), server.devicesOf(2))

        // without a device id nothing is sent: the session ends on the device
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, null)
        activity.findViewById<Button>(R.id.btn_remove_device).performClick()
        assertFalse(activity.isLoading())
        assertTrue(activity.isFinishing)
        assertNull(app.dataManager.getAccessToken())
    }

    /**
     * Reads one user's device list from the server's settings routes.
     */
    private fun StubServer.devicesOf(userId: Int) = settingsContentRoutes.devicesOf(userId)

    companion object {
        // User 2 starts with e-mail on and SMS off, which the first test's opening asserts depend
        // on; the seed gives no group-study value. The drawer entry's UTIL_SETTINGS screen is what
        // openFromDrawer opens.
        val SEED = """
            {"organization": {"id": 1, "name": "Test Academy", "drawerOptions": [
               {"displayName": "Settings", "deeplinkModel": {"screen": "UTIL_SETTINGS"}}]},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "email": "a@x.in",
                "details": {"premiumStatus": 1, "termsAccepted": 1}},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "email": "s@x.in",
                "isEmailEnabled": 1, "isSmsEnabled": 0, "details": {"studentId": 21}}],
             "devices": [{"userId": 2, "deviceId": "device-ravi"}, {"userId": 1, "deviceId": "device-asha"}]}
        """
    }
}
