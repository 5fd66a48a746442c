/*
 * Exercises the enquiry list and detail screens against a StubServer seeded with three enquiries,
 * four batches and a caretaker link. Each test signs in, goes from home through the drawer's
 * Enquiries option to the list, taps an enquiry, and waits until the detail screen stops loading.
 * Actions then go through the screen's buttons and the dialogs they show. Results are read from
 * the screen, from toasts, and from the server's recorded requests, users and batches. The list's
 * controller is kept so that pause().resume() makes the list load again and show changes made on
 * the detail screen.
 */
package enquiry.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.common.BaseHomeActivity
import app.common.ResourceStatus
import app.store.SharedDataStore
import co.classplus.app.ClassplusApplication
import co.rios.vmkev.R
import co.rios.vmkev.signIn
import co.rios.vmkev.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class EnquiryDetailActivityTest {

    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication
    /**
     * Kept from openList so that pick() and rows() read the same list and tests can pause and
     * resume it.
     */
    private lateinit var list: ActivityController<EnquiryListActivity>

    @Before
    fun start() {
        // Clears the process-wide loaded flags and flows so that each test loads config and
        // settings from its own server.
        ClassplusApplication.isSharedDataLoaded = false
        ClassplusApplication.isAppConfigLoaded = false
        SharedDataStore.configFlow.value = null
        SharedDataStore.settingsFlow.value = null
        server = StubServer.start(app.getString(R.string.api_base_url), SEED)
    }

    @After
    fun stop() {
        // Guarded because a failing start leaves the field unset.
        if (::server.isInitialized) server.stop()
    }

    /**
     * Takes the next intent from Robolectric's queue of started activities.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /** Home → the drawer's Enquiries → the enquiry list, as [mobile]. */
    private fun openList(mobile: String = "9000000001"): EnquiryListActivity {
        signIn(app, server, mobile)
        val home = Robolectric.buildActivity(BaseHomeActivity::class.java).setup().get()
        // The drawer rows are read only after both the user data and the organisation response
        // have loaded.
        waitUntil { home.getViewModel().getAllUserData().value?.status != ResourceStatus.LOADING &&
            home.getViewModel().getOrgDetailsResponse().value != null }
        home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        // One idle pass lets the opened drawer lay out its rows.
        waitUntil { true }
        val options = home.binding.rvDrawerOptions
        (0 until options.childCount).map { options.getChildAt(it) as TextView }.single { it.text == "Enquiries" }.performClick()
        // Built from the intent the drawer click started. The wait below lasts until its first
        // rows arrive from the server.
        list = Robolectric.buildActivity(EnquiryListActivity::class.java, started()).setup()
        waitUntil { rows().isNotEmpty() }
        return list.get()
    }

    private fun rows(): List<String> = list.get().findViewById<LinearLayout>(R.id.ll_enquiries)
        .let { l -> (0 until l.childCount).map { (l.getChildAt(it) as TextView).text.toString() } }

    /** Opens the named enquiry from the list and waits for its activities. */
    private fun openEnquiry(name: String, mobile: String = "9000000001"): EnquiryDetailActivity {
        openList(mobile)
        return pick(name)
    }

    private fun pick(name: String): EnquiryDetailActivity {
        val l = list.get().findViewById<LinearLayout>(R.id.ll_enquiries)
        (0 until l.childCount).map { l.getChildAt(it) }.single { (it as TextView).text.startsWith(name) }.performClick()
        val detail = Robolectric.buildActivity(EnquiryDetailActivity::class.java, started()).setup().get()
        waitUntil { !detail.isLoading() }
        return detail
    }

    private fun EnquiryDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun EnquiryDetailActivity.activities(): List<LinearLayout> = findViewById<LinearLayout>(R.id.ll_activities)
        .let { l -> (0 until l.childCount).map { l.getChildAt(it) as LinearLayout } }

    private fun EnquiryDetailActivity.activityTexts() = activities().map {
        it.findViewById<TextView>(R.id.tv_activity).text.toString() + " | " + it.findViewById<Button>(R.id.btn_activity_status).text
    }

    /**
     * Clicks the item at that index in the last alert dialog, which is the chooser a status button
     * opens.
     */
    private fun chooseItem(index: Int) = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)

    private fun EnquiryDetailActivity.settle() = waitUntil { !isLoading() }

    private fun EnquiryDetailActivity.addActivity(type: Int, date: Calendar, hour: Int, minute: Int) {
        // The spinner index picks the activity type; in these tests 1 gives a meeting.
        findViewById<Spinner>(R.id.sp_activity_type).setSelection(type)
        findViewById<Button>(R.id.btn_add_activity).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // Calendar.MONTH is already zero-based, as the dialog expects, so it is passed
            // unchanged.
            updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // The time picker shows only after the date is accepted, so the test waits for it.
        waitUntil { ShadowDialog.getLatestDialog() is TimePickerDialog }
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(hour, minute)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        settle()
    }

    @Test
    fun openAnEnquiryAndChangeItsStatus() {
        val detail = openEnquiry("Kiran Mehta")
        // User 1 sees only tutor 1's two enquiries; the third belongs to user 6.
        assertEquals(listOf("Kiran Mehta · open", "Sara Iyer · follow_up"), rows())
        assertEquals("9000000011", detail.text(R.id.tv_mobile))
        assertEquals("Enquired on 02 Mar 2026", detail.text(R.id.tv_date))
        assertEquals("Status: open", detail.text(R.id.tv_status))

        detail.findViewById<Button>(R.id.btn_change_status).performClick()
        // Item 3 of the status chooser sets the enquiry to closed.
        chooseItem(3)
        detail.settle()
        assertEquals("Status: closed", detail.text(R.id.tv_status))
        // Pausing and resuming the list makes it load again, so the first row shows the new
        // status.
        list.pause().resume()
        waitUntil { rows().first() == "Kiran Mehta · closed" }
    }

    @Test
    fun addListAndUpdateFollowUpActivities() {
        val detail = openEnquiry("Kiran Mehta")
        // The seeded activity 401, shown with its type, formatted time and status.
        assertEquals(listOf("call · 03 Mar 2026, 10:30 AM | done"), detail.activityTexts())

        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        // Adds a meeting for tomorrow at 16:45, which shows as 04:45 PM and stays pending until
        // marked.
        detail.addActivity(1, tomorrow, 16, 45)
        // Day, abbreviated month and year taken from the same Calendar that was picked.
        val day = String.format("%1\$td %1\$tb %1\$tY", tomorrow)
        assertEquals("meeting · $day, 04:45 PM | pending", detail.activityTexts()[1])

        detail.activities()[1].findViewById<Button>(R.id.btn_activity_status).performClick()
        // Item 1 of the activity status chooser marks it done.
        chooseItem(1)
        detail.settle()
        assertEquals("meeting · $day, 04:45 PM | done", detail.activityTexts()[1])

        // a time already gone is refused before any request
        val posts = server.requests.count { it == "POST v2/orgs/1/enquiries/301/activities" }
        // Midnight today has already passed, so the screen refuses it with a toast. The POST count
        // taken above shows that no request went out.
        detail.addActivity(2, Calendar.getInstance(), 0, 0)
        assertEquals(app.getString(R.string.past_time_not_allowed), ShadowToast.getTextOfLatestToast())
        assertEquals(posts, server.requests.count { it == "POST v2/orgs/1/enquiries/301/activities" })
        // Only the seeded activity and the added meeting remain.
        assertEquals(2, detail.activities().size)
    }

    @Test
    fun convertIntoAStudentOfTwoBatches() {
        val detail = openEnquiry("Sara Iyer")
        detail.findViewById<Button>(R.id.btn_convert).performClick()
        detail.settle()
        val batches = detail.findViewById<LinearLayout>(R.id.ll_batches)
        // only the tutor's own batches are offered
        assertEquals(listOf("Maths Class 10", "Physics Class 11", "Chemistry Class 12"),
            (0 until batches.childCount).map { (batches.getChildAt(it) as CheckBox).text.toString() })
        // The new student's mobile is taken from the enquiry.
        assertEquals("9000000012", detail.findViewById<EditText>(R.id.et_student_mobile).text.toString())

        // Adding with no batch checked is refused with a toast.
        detail.findViewById<Button>(R.id.btn_add_student).performClick()
        assertEquals(app.getString(R.string.select_batch_first), ShadowToast.getTextOfLatestToast())
        (batches.getChildAt(0) as CheckBox).isChecked = true
        (batches.getChildAt(2) as CheckBox).isChecked = true
        // With the first and third boxes checked, the student is created and the enquiry becomes
        // converted.
        detail.findViewById<Button>(R.id.btn_add_student).performClick()
        detail.settle()
        assertEquals(app.getString(R.string.student_added), ShadowToast.getTextOfLatestToast())
        assertEquals("Status: converted", detail.text(R.id.tv_status))

        // The server now holds exactly one user with the enquiry's mobile, named after the
        // enquiry.
        val student = server.users.single { it.get("mobile").asString == "9000000012" }
        assertEquals("Sara Iyer", student.get("name").asString)
        val id = student.get("id").asInt
        // The new id appears only in the two checked batches' student lists.
        assertEquals(listOf("MATH10", "CHEM12"), server.batches
            .filter { b -> b.getAsJsonArray("studentUserIds").any { it.asInt == id } }.map { it.get("batchCode").asString })
    }

    @Test
    fun deleteTheEnquiry() {
        val detail = openEnquiry("Kiran Mehta")
        detail.findViewById<Button>(R.id.btn_delete).performClick()
        detail.settle()
        // Deleting shows the deletion toast and closes the detail screen, and the reloaded list
        // keeps only the other enquiry.
        assertEquals(app.getString(R.string.enquiry_deletion_msg), ShadowToast.getTextOfLatestToast())
        assertTrue(detail.isFinishing)
        list.pause().resume()
        waitUntil { rows() == listOf("Sara Iyer · follow_up") }
    }

    @Test
    fun aFailedRequestShowsItsErrorAndRetryRepeatsIt() {
        val detail = openEnquiry("Kiran Mehta")
        // another device deletes the enquiry meanwhile
        app.dataManager.deleteEnquiry(1, 301, null).blockingFirst()
        detail.findViewById<Button>(R.id.btn_change_status).performClick()
        chooseItem(1)
        detail.settle()
        // The failed status update shows an alert carrying the server's error message.
        val error = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("No such enquiry", shadowOf(error).message.toString())
        // The positive button repeats the same request, which fails again and shows a new dialog.
        // The status stays open, and the server records two PUTs.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        detail.settle()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() !== error)
        assertEquals(2, server.requests.count { it == "PUT v2/orgs/1/enquiries/301/status" })
        assertEquals("Status: open", detail.text(R.id.tv_status))
    }

    @Test
    fun aCaretakerActsForTheChosenTutorAndForNoneByDefault() {
        // User 6 signs in. With no tutor chosen, the list shows only that user's own enquiry.
        openList("9000000006")
        assertEquals(listOf("Dev Rao · open"), rows())
        // Chooses tutor 1 through a shared preference. commit writes it at once, before the list
        // reloads.
        app.getSharedPreferences("app_prefs", 0).edit().putInt("selected_tutor_id", 1).commit()
        list.pause().resume()
        waitUntil { rows() == listOf("Kiran Mehta · open", "Sara Iyer · follow_up") }
        val detail = pick("Sara Iyer")
        detail.findViewById<Button>(R.id.btn_change_status).performClick()
        // Item 0 of the status chooser sets the enquiry to open.
        chooseItem(0)
        detail.settle()
        assertEquals("Status: open", detail.text(R.id.tv_status))
        detail.findViewById<Button>(R.id.btn_convert).performClick()
        detail.settle()
        // Convert offers tutor 1's three batches, not the batch that belongs to user 6.
        assertEquals(3, detail.findViewById<LinearLayout>(R.id.ll_batches).childCount)
        list.pause().resume()
        // The reload shows the status change made on tutor 1's enquiry.
        waitUntil { rows() == listOf("Kiran Mehta · open", "Sara Iyer · open") }
    }

    companion object {
        /**
         * Enquiries 301 and 302 belong to tutor 1, and 303 to user 6. The caretaker link lets user
         * 6 act for tutor 1. Tutor 1 owns three batches and user 6 owns one.
         */
        val SEED = """
            {"enquiries": [
               {"id": 301, "tutorUserId": 1, "name": "Kiran Mehta", "countryExt": "91", "mobile": "9000000011", "status": "open",
                "createdAt": "2026-03-02", "activities": [{"id": 401, "type": "call", "time": "2026-03-03 10:30:00", "status": "done"}]},
               {"id": 302, "tutorUserId": 1, "name": "Sara Iyer", "countryExt": "91", "mobile": "9000000012", "status": "follow_up",
                "createdAt": "2026-03-09"},
               {"id": 303, "tutorUserId": 6, "name": "Dev Rao", "countryExt": "91", "mobile": "9000000013", "status": "open",
                "createdAt": "2026-03-10"}],
             "enquiryCaretakers": [{"userId": 6, "tutorUserId": 1}],
             "organization": {"id": 1, "name": "Test Academy", "countryISO": "91",
               "drawerOptions": [{"displayName": "Enquiries", "deeplinkModel": {"screen": "UTIL_ENQUIRIES"}, "userTypes": [3]}]},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "email": "a@x.in",
                "details": {"premiumType": "individual", "premiumStatus": 1, "premiumExpiry": "1798761600000", "termsAccepted": 1}},
               {"id": 6, "name": "Noor Care", "type": 3, "countryExt": "91", "mobile": "9000000006", "email": "n@x.in",
                "details": {"premiumType": "individual", "premiumStatus": 1, "premiumExpiry": "1798761600000", "termsAccepted": 1}},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "email": "s@x.in"}],
             "batches": [
               {"id": 101, "batchCode": "MATH10", "name": "Maths Class 10", "tutorUserId": 1, "studentUserIds": [2], "createdAt": "2026-01-05"},
               {"id": 102, "batchCode": "PHY11", "name": "Physics Class 11", "tutorUserId": 1, "studentUserIds": [2], "createdAt": "2026-02-10"},
               {"id": 103, "batchCode": "CHEM12", "name": "Chemistry Class 12", "tutorUserId": 1, "studentUserIds": [], "createdAt": "2026-02-11"},
               {"id": 104, "batchCode": "BIO9", "name": "Biology Class 9", "tutorUserId": 6, "studentUserIds": [], "createdAt": "2026-02-12"}]}
        """
    }
}
