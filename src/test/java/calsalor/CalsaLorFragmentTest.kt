/*
 * Robolectric tests of the tutor dashboard fragment on the home screen, run against a StubServer
 * seeded from SEED. A fresh server is started before each test and the shared-data state is reset.
 * Each test then signs in and builds the home activity through home(), which waits until the
 * dashboard figures are filled and the refresh is idle. dashboardRequests counts dashboard GETs on
 * the server, so tests can tell whether a pull, a retry or a returned result caused a reload. The
 * SEED numbers make each shown count checkable by hand.
 */
package calsalor

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import app.common.BaseHomeActivity
import app.store.SharedDataStore
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import co.classplus.app.ui.common.userprofile.UserProfileActivity
import co.classplus.app.ui.tutor.smsrecharge.SmsRechargeActivity
import co.rios.vmkev.R
import co.rios.vmkev.pull
import co.rios.vmkev.signIn
import co.rios.vmkev.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class CalsaLorFragmentTest {

    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication

    @Before
    fun startServer() {
        // These flags live in static or object state that outlives one test, so they are cleared
        // to make every home screen load its shared data again.
        ClassplusApplication.isSharedDataLoaded = false
        SharedDataStore.settingsFlow.value = null
        app.dataManager.setInstallPermissionAsked(true)
        // A fresh server per test, so request counts start from zero.
        server = StubServer.start(app.getString(R.string.api_base_url), SEED)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Counts dashboard GETs the server has received in this test.
     */
    private fun dashboardRequests() = server.requests.count { it == "GET v2/tutors/dashboard" }

    /** Home of the signed-in tutor with the dashboard loaded. */
    private fun home(): Pair<BaseHomeActivity, CalsaLorFragment> {
        val home = Robolectric.buildActivity(BaseHomeActivity::class.java).setup().get()
        waitUntil { home.getDashboard() != null }
        val dashboard = home.getDashboard() as CalsaLorFragment
        // An empty batch count means the figures have not arrived, so both conditions are needed
        // before reading them.
        waitUntil { dashboard.binding.tvBatchCount.text.isNotEmpty() && dashboard.isRefreshIdle() }
        return home to dashboard
    }

    private fun visible(view: View) = view.visibility == View.VISIBLE

    @Test
    fun ownerSeesCountsCoinsSmsAndLiveCreditsAndPullReloads() {
        // Student 2 signs in first so one student counts as signed up; the owner then signs in to
        // be the current user.
        signIn(app, server, "9000000002")
        signIn(app, server, "9000000001")
        val (_, dashboard) = home()
        with(dashboard.binding) {
            assertEquals("Asha Rao", tvName.text.toString())
            // Owner 1 has batches 101 and 102, giving 2 batches and the students {2, 4, 5}, so 3.
            // One of them signed up, then attendances 3, classes 4 and tests 4 on those batches,
            // and 2 SMS sent.
            assertEquals(listOf("2", "3", "1", "3", "4", "4", "2"), listOf(tvBatchCount, tvStudentCount, tvSignedUpCount,
                tvAttendanceCount, tvClassCount, tvTestCount, tvSmsCount).map { it.text.toString() })
            // 1 of 3 students signed up is 33%.
            assertEquals("33% students on the app", tvStudentsOnApp.text.toString())
            // 12500, 3200 and 4100 are shown in thousands with one decimal.
            assertEquals(listOf("12.5K", "3.2K", "4.1K"), listOf(tvTotalCoins, tvLastMonthCoins, tvProjectedCoins).map { it.text.toString() })
            // Projected 4100 is above last month's 3200, so the trend arrow points up.
            assertEquals(R.drawable.ic_arrow_up_green, shadowOf(tvProjectedTrend.compoundDrawablesRelative[2]).createdFromResId)
            // 500 total SMS minus the 2 sent leaves 498.
            assertEquals("498 left", tvSmsLeft.text.toString())
            assertEquals("240 min left", tvLiveCreditsLeft.text.toString())
            assertTrue(listOf(layoutOwnerSection, layoutOwnerInfo, layoutSms, layoutLiveClass, layoutViewProfile).all(::visible))

            // another student signs up; a pull shows it
            signIn(app, server, "9000000004")
            // The owner signs back in so the pull runs as the owner.
            signIn(app, server, "9000000001")
            swipeRefreshLayout.pull()
            waitUntil { dashboard.isRefreshIdle() }
            // One request for the first load and one for the pull.
            assertEquals(2, dashboardRequests())
            assertEquals("2", tvSignedUpCount.text.toString())
            // 2 of 3 students gives 66%, so the percentage is cut off, not rounded up.
            assertEquals("66% students on the app", tvStudentsOnApp.text.toString())
        }
    }

    @Test
    fun facultySeesNoOwnerSectionsNorLiveCredits() {
        signIn(app, server, "9000000009")
        val (_, dashboard) = home()
        with(dashboard.binding) {
            // Faculty user 9 has batch 103 only, with one student and no tests.
            assertEquals(listOf("1", "1", "0"), listOf(tvBatchCount, tvStudentCount, tvTestCount).map { it.text.toString() })
            // Projected 250 is below last month's 400, so the arrow points down.
            assertEquals(R.drawable.ic_arrow_down_red, shadowOf(tvProjectedTrend.compoundDrawablesRelative[2]).createdFromResId)
            assertFalse(listOf(layoutOwnerSection, layoutOwnerInfo, layoutSms, layoutLiveClass, layoutViewProfile).any(::visible))
        }
    }

    @Test
    fun headerOpensTheProfileAndOwnersOpenRechargeWhichAnswersUnpaid() {
        signIn(app, server, "9000000001")
        val (home, dashboard) = home()
        val shadow = shadowOf(home)
        dashboard.binding.ivProfilePic.performClick()
        dashboard.binding.layoutViewProfile.performClick()
        // Both the picture and the view-profile tile open the profile, once each.
        repeat(2) { assertEquals(UserProfileActivity::class.java.name, shadow.nextStartedActivity.component!!.className) }

        // The SMS tile opens recharge without the live flag, and the live-class tile opens it with
        // the flag set.
        for ((tile, live) in listOf(dashboard.binding.layoutSms to false, dashboard.binding.layoutLiveClass to true)) {
            tile.performClick()
            val request = shadow.nextStartedActivityForResult
            assertEquals(SmsRechargeActivity::class.java.name, request.intent.component!!.className)
            // The default is the opposite of the expected value, so the check passes only if the
            // extra is present.
            assertEquals(live, request.intent.getBooleanExtra("live", !live))
            val recharge = Robolectric.buildActivity(SmsRechargeActivity::class.java, request.intent).setup().get()
            recharge.findViewById<View>(R.id.btn_action).performClick()
            recharge.finish()
            // Finishing recharge after the action tap still returns RESULT_CANCELED.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(recharge).resultCode)
            // Hands the cancelled result back to the home screen as the answer to its request.
            shadow.receiveResult(request.intent, shadowOf(recharge).resultCode, shadowOf(recharge).resultIntent)
            waitUntil { true }
        }
        // unpaid: the figures are not fetched again
        assertEquals(1, dashboardRequests())
        // With no reload, the SMS figure stays at 498.
        assertEquals("498 left", dashboard.binding.tvSmsLeft.text.toString())
    }

    @Test
    fun failedDashboardShowsTheErrorAndRetryLoadsIt() {
        signIn(app, server, "9000000001")
        val token = app.dataManager.getAccessToken()
        // Saves a session with a token the server rejects, so the first dashboard load fails.
        app.dataManager.saveLoginSession(UserLoginDetails().apply { this.token = "expired" })
        val home = Robolectric.buildActivity(BaseHomeActivity::class.java).setup().get()
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val dashboard = home.getDashboard() as CalsaLorFragment
        assertEquals("Please log in again", shadowOf(dialog).message.toString())
        // The failed load leaves the figures empty.
        assertTrue(dashboard.binding.tvBatchCount.text.isEmpty())

        // Restores the real token before the retry.
        app.dataManager.saveLoginSession(UserLoginDetails().apply { this.token = token })
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { dashboard.binding.tvBatchCount.text.isNotEmpty() }
        assertEquals("2", dashboard.binding.tvBatchCount.text.toString())
        // The failed request plus the retried one.
        assertEquals(2, dashboardRequests())
    }

    companion object {
        /**
         * Server data: two tutors with coin, SMS and live-credit figures, and activity rows tagged
         * by batch or tutor. Users 1 and 9 are tutors and 2, 4 and 5 are students. Batches 101 and
         * 102 belong to user 1 and batch 103 to user 9.
         */
        val SEED = """
            {"dashboards": {
               "tutors": [
                 {"tutorUserId": 1, "totalCoins": "12500", "lastMonthCoins": "3200", "projectedCoins": 4100, "totalSMS": 500, "liveVideoCreditLeft": "240 min"},
                 {"tutorUserId": 9, "totalCoins": "900", "lastMonthCoins": "400", "projectedCoins": 250, "totalSMS": 100, "liveVideoCreditLeft": "30 min"}],
               "attendances": [{"batchId": 101}, {"batchId": 101}, {"batchId": 102}, {"batchId": 103}],
               "classes": [{"batchId": 101}, {"batchId": 101}, {"batchId": 102}, {"batchId": 102}, {"batchId": 103}],
               "tests": [{"id": 1, "batchId": 101}, {"id": 2, "batchId": 101}, {"id": 3, "batchId": 102}, {"id": 4, "batchId": 102}],
               "sms": [{"tutorUserId": 1}, {"tutorUserId": 1}, {"tutorUserId": 9}]},
             "organization": {"id": 1, "name": "Test Academy", "drawerOptions": []},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "email": "a@x.in", "isSubAdmin": 0,
                "details": {"premiumType": "individual", "premiumStatus": 1, "premiumExpiry": "1798761600000"}},
               {"id": 9, "name": "Farah Faculty", "type": 3, "countryExt": "91", "mobile": "9000000009", "email": "f@x.in",
                "details": {"premiumType": "faculty", "premiumStatus": 0}},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "email": "s@x.in"},
               {"id": 4, "name": "Priya Shah", "type": 1, "countryExt": "91", "mobile": "9000000004", "email": "p@x.in"},
               {"id": 5, "name": "Arjun Das", "type": 1, "countryExt": "91", "mobile": "9000000005", "email": "d@x.in"}],
             "batches": [
               {"id": 101, "batchCode": "MATH10", "name": "Maths", "tutorUserId": 1, "studentUserIds": [2, 4]},
               {"id": 102, "batchCode": "PHY11", "name": "Physics", "tutorUserId": 1, "studentUserIds": [2, 5]},
               {"id": 103, "batchCode": "CHEM", "name": "Chemistry", "tutorUserId": 9, "studentUserIds": [4]}],
             "config": {}, "settings": {"smsEnabled": 1}, "features": {"liveClasses": 1}}
        """
    }
}
