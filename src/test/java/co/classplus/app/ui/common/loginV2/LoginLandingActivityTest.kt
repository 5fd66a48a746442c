/*
 * Robolectric tests drive the login landing screen against a StubServer seeded per test with one
 * organization and three users of types 3, 1 and 2. Each test opens a fresh activity through open,
 * types and clicks through the extension helpers, then waits on the on-screen message or on the
 * activity finishing. OTP tests first run requestOtp, which waits for the sent-to message before
 * the OTP field is used, and read the issued code back with otpFor. assertOpenedHome judges
 * success by the next started activity being home and by the data manager holding the right user
 * type and an access token.
 */
package co.classplus.app.ui.common.loginV2

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.BaseHomeActivity
import co.classplus.app.ClassplusApplication
import co.rios.vmkev.R
import co.rios.vmkev.waitUntil
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class LoginLandingActivityTest {

    /**
     * Replaced before every test and stopped after it, so seeded server state never carries from
     * one test to the next.
     */
    private lateinit var server: StubServer
    /**
     * A getter rather than a stored value, so it always returns the application Robolectric set up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication

    @Before
    fun startServer() {
        // The server is given the app's own base URL resource and the SEED data, so the app and
        // the stub agree on the address.
        server = StubServer.start(app.getString(R.string.api_base_url), SEED)
    }

    @After
    fun stopServer() = server.stop()

    private fun open(): LoginLandingActivity {
        // Clearing app_prefs matters in the role loop, where the previous iteration has just
        // logged in; commit writes synchronously, so the clear is done before the activity is
        // built.
        app.getSharedPreferences("app_prefs", 0).edit().clear().commit()
        // setup drives the activity through create, start and resume, so its views can be found
        // and clicked at once.
        return Robolectric.buildActivity(LoginLandingActivity::class.java).setup().get()
    }

    private fun LoginLandingActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun LoginLandingActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun LoginLandingActivity.requestOtp(mobile: String) {
        type(R.id.et_mobile, mobile)
        click(R.id.btn_get_otp)
        // The message carries the default country code 91 and the typed number, e.g. 91 with
        // 9000000001; only once it appears is the OTP layout expected on screen.
        waitUntil { message() == getString(R.string.otp_sent_to, "91", mobile) }
        assertTrue(findViewById<View>(R.id.layout_otp).isShown)
    }

    private fun LoginLandingActivity.message() = findViewById<TextView>(R.id.tv_message).text.toString()

    private fun assertOpenedHome(activity: LoginLandingActivity, role: Int) {
        // The activity finishes itself after a successful login, so the started intent is read
        // only after that.
        waitUntil { activity.isFinishing }
        assertEquals(BaseHomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(role, app.dataManager.getUserType())
        assertNotNull(app.dataManager.getAccessToken())
    }

    @Test
    fun otpLoginOpensHomeForEachRole() {
        // Each mobile is paired with the type the seed gives it: 9000000001 is type 3 with tutor
        // details, 9000000002 type 1 with student details, 9000000003 type 2 with parent details.
        for ((mobile, role) in listOf("9000000001" to 3, "9000000002" to 1, "9000000003" to 2)) {
            val activity = open()
            activity.requestOtp(mobile)
            // The expected code is read from the server for that country code and number; the !!
            // fails the test if none was issued.
            activity.type(R.id.et_otp, server.otpFor("91", mobile)!!)
            activity.click(R.id.btn_verify)
            assertOpenedHome(activity, role)
        }
    }

    @Test
    fun wrongOtpOrUnknownNumberStaysOnLogin() {
        val activity = open()
        activity.requestOtp("9000000001")
        // Whatever code the server issued, the typed one differs from it: if it is 0000 the test
        // types 1111, otherwise 0000.
        activity.type(R.id.et_otp, if (server.otpFor("91", "9000000001") == "0000") "1111" else "0000")
        activity.click(R.id.btn_verify)
        waitUntil { activity.message() == activity.getString(R.string.invalid_otp_try_again) }
        assertTrue(activity.findViewById<View>(R.id.layout_otp).isShown)
        assertFalse(activity.isFinishing)
        assertNull(app.dataManager.getAccessToken())

        // This number belongs to no seed user, yet an OTP is still sent for it, so the refusal
        // must come at verify time with its own message.
        activity.requestOtp("9111111111")
        activity.type(R.id.et_otp, server.otpFor("91", "9111111111")!!)
        activity.click(R.id.btn_verify)
        waitUntil { activity.message() == "No account for this number" }
        assertFalse(activity.isFinishing)
        assertNull(app.dataManager.getAccessToken())
    }

    @Test
    fun whatsappAndTruecallerLoginsOpenHome() {
        // Both buttons log in with only the mobile typed and no OTP step, and the seed makes that
        // number type 1.
        for (button in listOf(R.id.btn_whatsapp, R.id.btn_truecaller)) {
            val activity = open()
            activity.type(R.id.et_mobile, "9000000002")
            activity.click(button)
            assertOpenedHome(activity, 1)
        }
    }

    @Test
    fun countryPickerSearchesByNameAndCode() {
        val activity = open()
        activity.click(R.id.tv_country_code)
        val dialog = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val list = dialog.findViewById<RecyclerView>(R.id.rv_countries)!!
        val search = dialog.findViewById<EditText>(R.id.et_search)!!
        // The unfiltered count is kept so that clearing the search can be checked to restore the
        // full list.
        val full = list.adapter!!.itemCount

        // A lower-case fragment of a name matches one entry, so the search ignores case and
        // matches inside names.
        search.setText("kingdom")
        waitUntil { list.adapter!!.itemCount == 1 }
        search.setText("97")
        waitUntil { list.adapter!!.itemCount == 4 } // 971, 973, 974, 977
        search.setText("")
        waitUntil { list.adapter!!.itemCount == full }
        search.setText("44")
        // The view holder is awaited too, because findViewHolderForAdapterPosition returns null
        // until the row is laid out.
        waitUntil { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView as TextView
        // The row ends with the name and the code in parentheses; choosing it sets the code field
        // to the code with a plus and dismisses the sheet.
        assertTrue(row.text.endsWith("United Kingdom (44)"))
        row.performClick()
        assertEquals("+44", activity.findViewById<TextView>(R.id.tv_country_code).text.toString())
        assertFalse(dialog.isShowing)
    }

    companion object {
        /**
         * Three users share country code 91 and differ by type and by the details key that names
         * their role.
         */
        val SEED = """
            {"organization": {"id": 1, "name": "Test Academy"},
             "users": [
               {"id": 1, "name": "Tara", "type": 3, "countryExt": "91", "mobile": "9000000001", "email": "t@x.in", "details": {"tutorId": 5}},
               {"id": 2, "name": "Sam", "type": 1, "countryExt": "91", "mobile": "9000000002", "email": "s@x.in", "details": {"studentId": 6}},
               {"id": 3, "name": "Pia", "type": 2, "countryExt": "91", "mobile": "9000000003", "email": "p@x.in", "details": {"parentId": 7}}],
             "notifications": []}
        """
    }
}
