/*
 * Robolectric tests of the home screen's drawer and start-up checks, run against a StubServer
 * seeded from a JSON document that defines the organisation and users of every role. Each test
 * signs a user in, opens BaseHomeActivity, and waits for the user data and organisation details
 * before asserting on views, launched intents or the server's request log. As the tests use them,
 * user type numbers map to roles as 0 guest, 1 student, 2 parent and 3 tutor. A server started in
 * a test is reused by later home calls in that test and stopped afterwards.
 */
package app.common

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.constants.AudioFileProvider
import app.constants.CountFormatter
import app.constants.DateUtils2
import app.drawer.ChildSelectorFragment
import app.drawer.DrawerBaseActivity
import app.store.SharedDataStore
import app.updatesheet.UpdateBottomSheet
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.common.loginV2.LoginLandingActivity
import co.classplus.app.ui.common.webview.WebViewActivity
import co.classplus.app.ui.parent.linkstudent.SearchStudentActivity
import co.classplus.app.ui.tutor.feemanagement.PaymentsActivity
import co.classplus.app.ui.tutor.smsrecharge.SmsRechargeActivity
import co.classplus.app.utils.RevolveTextView
import co.rios.vmkev.R
import co.rios.vmkev.resetSharedData
import co.rios.vmkev.signIn
import co.rios.vmkev.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.io.File

/**
 * The tall screen qualifier gives the drawer list room to lay out every row, which matters because
 * options reads only the list's attached children.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class BaseHomeActivityTest {

    /**
     * startServer sets this field so stopServer can stop the server after each test; it stays null
     * when a test never started one.
     */
    private var server: StubServer? = null
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication

    @Before
    fun resetProcessState() = resetSharedData()

    @After
    fun stopServer() {
        server?.stop()
    }

    /**
     * Starts a server on the app's configured base url with the given seed and remembers it.
     */
    private fun startServer(seed: String = SEED) = StubServer.start(app.getString(R.string.api_base_url), seed).also { server = it }

    /** Signs in and opens home once the user's data and the organisation's details are in. */
    private fun home(mobile: String, seed: String = SEED): BaseHomeActivity {
        // An already running server is kept, so a custom seed takes effect only when home starts
        // the first server of a test.
        val server = this.server ?: startServer(seed)
        signIn(app, server, mobile)
        return openHome()
    }

    private fun openHome(): BaseHomeActivity {
        // setup takes the activity through create, start and resume.
        val activity = Robolectric.buildActivity(BaseHomeActivity::class.java).setup().get()
        // Waits until the user data has left the loading state and the organisation details have
        // arrived.
        waitUntil {
            activity.getViewModel().getAllUserData().value?.status != ResourceStatus.LOADING &&
                activity.getViewModel().getOrgDetailsResponse().value != null
        }
        // Opens the drawer, because the tests read and click its rows.
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        waitUntil { true }
        return activity
    }

    /** The activities started since the last call, oldest first. */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

    /**
     * Every child of the drawer list is cast to TextView, in display order.
     */
    private fun BaseHomeActivity.options(): List<TextView> =
        binding.rvDrawerOptions.let { list -> (0 until list.childCount).map { list.getChildAt(it) as TextView } }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    private fun visible(view: View) = view.visibility == View.VISIBLE

    @Test
    fun drawerShowsTheUserAndTheOptionsOfTheRole() {
        // This user is the sub-admin tutor. Options are filtered by userTypes, so type 3 sees
        // Payments and SMS recharge but not Link a student; Help, which has no userTypes, appears
        // for both the tutor and the parent.
        val activity = home("9000000001")
        with(activity.binding) {
            assertEquals("Asha Rao", tvName.text.toString())
            assertEquals("Mathematics tutor", tvBio.text.toString())
            assertEquals("Sub-admin", tvUserRole.text.toString())
            assertTrue(visible(llShareApp))
        }
        assertEquals(listOf("Payments", "SMS recharge", "Help"), activity.options().map { it.text.toString() })
        // Drains the starts from opening home, so the later single() checks see only the intent of
        // each click.
        started()

        activity.options()[0].performClick()
        // single() also asserts that exactly one activity was started.
        assertEquals(PaymentsActivity::class.java.name, started().single().component!!.className)
        activity.options()[2].performClick()
        // The Help option's paramOne url becomes the web view's EXTRA_URL.
        val web = started().single()
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://example.com/help", web.getStringExtra(WebViewActivity.EXTRA_URL))
    }

    @Test
    fun premiumRowsFollowTheTutorsPlan() {
        startServer()
        // The expected text is built from the seed's premiumExpiry millis with the same formatter
        // and pattern the test compares against.
        val expiry = CountFormatter.formatDate(1798761600000, DateUtils2.DATE_FORMAT)
        // One user per case: an individual plan with premiumStatus 1, an individual plan with
        // premiumStatus 0, and a faculty user, who sees neither row.
        for ((mobile, premium, getPremium) in listOf(Triple("9000000001", true, false),
                Triple("9000000008", false, true), Triple("9000000009", false, false))) {
            val binding = home(mobile).binding
            // The mobile number is the failure message, so a failing case names its user.
            assertEquals(mobile, premium, visible(binding.llPremium))
            assertEquals(mobile, getPremium, visible(binding.llGetPremium))
            if (premium) assertEquals(expiry, binding.tvPremiumExpiry.text.toString())
        }
    }

    @Test
    fun parentSwitchesChildAndLinksAStudent() {
        startServer()
        // The parent signs in directly instead of through home, so the selected child can be
        // stored before the activity opens and the bio shows it from the start.
        signIn(app, server!!, "9000000003")
        app.dataManager.setSelectedStudentId(21)
        val activity = openHome()
        assertEquals("Currently viewing Ravi Kumar", activity.binding.tvBio.text.toString())
        assertEquals(listOf("Payments", "Link a student", "Help"), activity.options().map { it.text.toString() })
        started()

        activity.binding.llSwitchChild.performClick()
        waitUntil { true }
        val selector = activity.supportFragmentManager.findFragmentByTag(ChildSelectorFragment.getFragmentTag())!!
        val children = selector.requireView().findViewById<LinearLayout>(R.id.ll_children)
        // There is one row per entry in the seed's children list for this parent.
        assertEquals(2, children.childCount)
        // Picking the second child stores its student id and restarts through the login landing
        // screen.
        children.getChildAt(1).performClick()
        assertEquals(22, app.dataManager.getSelectedStudentId())
        val restart = started().single()
        assertEquals(LoginLandingActivity::class.java.name, restart.component!!.className)
        val landing = Robolectric.buildActivity(LoginLandingActivity::class.java, restart).setup().get()
        // For a signed-in user, the landing screen finishes at once and starts home again.
        assertTrue(landing.isFinishing)
        assertEquals(BaseHomeActivity::class.java.name, started().single().component!!.className)

        // The add-student button in the same selector opens the student search.
        selector.requireView().findViewById<View>(R.id.btn_add_student).performClick()
        val link = started().single()
        assertEquals(SearchStudentActivity::class.java.name, link.component!!.className)
        assertTrue(link.getBooleanExtra("param_can_go_back", false))
    }

    @Test
    fun guestSignUpOpensLoginRegistration() {
        val activity = home("9000000007")
        // Guests get their own sign-up and share rows, and the regular share row is hidden.
        assertTrue(visible(activity.binding.llGuestSignup))
        assertTrue(visible(activity.binding.llShareAppGuest))
        assertFalse(visible(activity.binding.llShareApp))
        started()
        activity.binding.btnSignup.performClick()
        val intent = started().single()
        assertEquals(LoginLandingActivity::class.java.name, intent.component!!.className)
        // a guest stays on the login screen to sign up
        assertFalse(Robolectric.buildActivity(LoginLandingActivity::class.java, intent).setup().get().isFinishing)
    }

    @Test
    fun shareOpensTheOrganisationsPageOrTheStoreListing() {
        val activity = home("9000000001")
        started()
        activity.binding.llShareApp.performClick()
        assertEquals("https://example.com/app", started().single().dataString)

        // With appUrl removed from the saved organisation details, sharing falls back to the store
        // listing built from the application id.
        app.dataManager.saveOrgDetails(app.dataManager.getOrgDetails()!!.apply { appUrl = null })
        activity.binding.llShareApp.performClick()
        assertEquals("https://play.google.com/store/apps/details?id=co.rios.vmkev", started().single().dataString)
    }

    @Test
    fun sideLoadedUpdateIsOfferedDownloadedAndInstalled() {
        // The seed's latest version is raised to 1.1, so that the update row and the update sheet
        // appear.
        val seed = SEED.replace("\"latestApkVersion\": \"1.0\"", "\"latestApkVersion\": \"1.1\"")
        val activity = home("9000000001", seed)
        assertTrue(visible(activity.binding.llUpdateAvailable))
        // The update sheet is found by its fragment tag, which is DrawerBaseActivity's class name;
        // the lookup is null while the sheet isn't shown.
        fun sheet() = activity.supportFragmentManager.findFragmentByTag(DrawerBaseActivity::class.java.name) as UpdateBottomSheet?

        // "Not now" on the soft update is remembered
        sheet()!!.requireView().findViewById<Button>(R.id.btn_not_now).performClick()
        waitUntil { true }
        assertFalse(app.dataManager.isShowUpdatePrompt())
        assertFalse(activity.getViewModel().shouldShowSoftUpdate())

        // Update: storage permission, then install permission from Settings, then the download
        activity.binding.tvUpdateNow.performClick()
        waitUntil { sheet()?.view != null }
        sheet()!!.requireView().findViewById<Button>(R.id.btn_update).performClick()
        // Granting on the shadow and calling onRequestPermissionsResult directly takes the place
        // of the system permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(1028, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
        // Finds the Settings screen that was launched for result to allow installs from unknown
        // sources; single fails unless it was launched exactly once.
        val settings = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .single { it.intent.action == android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES }
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Allowing installs and returning RESULT_OK lets the flow continue to the download.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
        // The expected file is named from the package id plus the version, inside the download
        // folder for that version.
        val apk = File(AudioFileProvider.getDownloadFolder(app, "1.1"), "co.rios.vmkev1.1.apk")
        waitUntil { apk.exists() && sheet()!!.requireView().findViewById<Button>(R.id.btn_update).text == "Install" }
        // The content matches the seed's files entry, which shows the bytes came from the server.
        assertEquals("APK 1.1", apk.readText())
        started()

        // the downloaded file goes to the installer
        sheet()!!.requireView().findViewById<Button>(R.id.btn_update).performClick()
        val install = started().single()
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The install intent carries the Android package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun startUpLoadsSharedDataOnceAndRunsTheRoleChecks() {
        // a student with an unanswered survey is taken to it
        home("9000000002")
        // The student isn't in the survey's answeredBy list, so opening home leads to the survey's
        // web view.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("https://example.com/survey", started().single().getStringExtra(WebViewActivity.EXTRA_URL))
        openHome()
        val requests = server!!.requests
        // Config, settings and features were each fetched once across two home openings, not again
        // on the second.
        assertEquals(1, requests.count { it == "GET v2/config" })
        assertEquals(1, requests.count { it == "GET v2/settings" })
        assertEquals(1, requests.count { it == "GET v2/app/features" })
        // The student's run makes no terms request.
        assertEquals(0, requests.count { it == "GET v2/tutors/terms" })

        // a tutor's plan is fetched while unknown, and the terms are checked
        home("9000000001")
        // The request log is shared with the student's run above, so these counts cover both
        // users.
        assertEquals(1, requests.count { it == "GET v2/tutors/info" })
        assertEquals(1, requests.count { it == "GET v2/tutors/terms" })
        openHome()
        // A second home opening reuses the known plan and makes no new info request.
        assertEquals(1, requests.count { it == "GET v2/tutors/info" })
    }

    @Test
    fun watermarkShowsTheUserWhenTheOrganisationEnablesIt() {
        startServer()
        home("9000000001")
        // Watermark state is static on RevolveTextView, so each home call overwrites it for the
        // newly signed-in user.
        assertTrue(RevolveTextView.enabled)
        assertEquals("Asha Rao:9000000001", RevolveTextView.watermark)
        home("9000000009")
        assertEquals("Farah Fac:9000000009", RevolveTextView.watermark)
    }

    @Test
    fun paymentsAndSmsRechargeOpenByRole() {
        startServer()
        val tutor = home("9000000001")
        started()
        // openPayments and openSmsRecharge are called directly, not through drawer rows.
        tutor.openPayments()
        tutor.openSmsRecharge()
        assertEquals(listOf(PaymentsActivity::class.java.name, SmsRechargeActivity::class.java.name),
            started().map { it.component!!.className })

        // A parent with no linked children gets a toast, and nothing is launched.
        val unlinkedParent = home("9000000006")
        started()
        unlinkedParent.openPayments()
        assertEquals(app.getString(R.string.please_link_student_first), ShadowToast.getTextOfLatestToast())
        assertEquals(0, started().size)

        val student = home("9000000002")
        started()
        // Students can open neither screen.
        student.openPayments()
        student.openSmsRecharge()
        assertEquals(0, started().size)

        // recharging goes through billing, which answers unpaid
        val recharge = Robolectric.buildActivity(SmsRechargeActivity::class.java).setup().get()
        recharge.findViewById<Button>(R.id.btn_action).performClick()
        assertEquals(app.getString(R.string.payment_not_done), recharge.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    companion object {
        /**
         * One JSON document drives the server: the organisation's settings and drawer options
         * filtered by userTypes, users with role-specific details, surveys with the ids that
         * answered them, config, settings and features responses, and downloadable files by name.
         */
        val SEED = """
            {"organization": {"id": 1, "name": "Test Academy", "appUrl": "https://example.com/app",
               "isShareOnFacebookVisible": 1, "isWatermarkEnabled": 1, "surveyEnabled": 1, "showTCAcceptedDialog": 1,
               "latestApkVersion": "1.0", "apkURL": "http://127.0.0.1:18080/files/app-1.1.apk", "isForceUpdateAPKEnabled": 0,
               "drawerOptions": [
                 {"displayName": "Payments", "deeplinkModel": {"screen": "UTIL_PAYMENTS"}, "userTypes": [2, 3]},
                 {"displayName": "SMS recharge", "deeplinkModel": {"screen": "UTIL_SMS_RECHARGE"}, "userTypes": [3]},
                 {"displayName": "Link a student", "deeplinkModel": {"screen": "UTIL_LINK_STUDENT"}, "userTypes": [2]},
                 {"displayName": "Help", "deeplinkModel": {"screen": "UTIL_WEBVIEW", "paramOne": "https://example.com/help"}}]},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "email": "a@x.in",
                "bio": "Mathematics tutor", "isSubAdmin": 1,
                "details": {"premiumType": "individual", "premiumStatus": 1, "premiumExpiry": "1798761600000", "termsAccepted": 1}},
               {"id": 8, "name": "Ravi Tutor", "type": 3, "countryExt": "91", "mobile": "9000000008", "email": "r@x.in",
                "details": {"premiumType": "individual", "premiumStatus": 0}},
               {"id": 9, "name": "Farah Faculty", "type": 3, "countryExt": "91", "mobile": "9000000009", "email": "f@x.in",
                "details": {"premiumType": "faculty"}},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "email": "s@x.in",
                "details": {"studentId": 21}},
               {"id": 3, "name": "Meena Kumar", "type": 2, "countryExt": "91", "mobile": "9000000003", "email": "p@x.in",
                "details": {"children": [{"studentId": 21, "name": "Ravi Kumar"}, {"studentId": 22, "name": "Lia Kumar"}]}},
               {"id": 6, "name": "Noor", "type": 2, "countryExt": "91", "mobile": "9000000006", "email": "n@x.in"},
               {"id": 7, "name": "Guest", "type": 0, "countryExt": "91", "mobile": "9000000007", "email": "g@x.in"}],
             "surveys": [{"deeplink": {"screen": "UTIL_WEBVIEW", "paramOne": "https://example.com/survey"}, "answeredBy": [1]}],
             "config": {"supportEmail": "help@x.in"}, "settings": {"smsEnabled": 1}, "features": {"liveClasses": 1},
             "files": {"app-1.1.apk": "APK 1.1"}}
        """
    }
}
