/*
 * Robolectric tests that drive the batch screens end to end against a StubServer seeded from SEED.
 * Each test signs in by mobile number and walks home, then the drawer, the batch list and the
 * batch details through openBatch, before opening the settings, tab-order or student-picker
 * screen. Each next activity is built from the intent the previous screen launched, taken from the
 * shadow application or activity, so clicks and builds must happen in this order. The server and
 * the batch-list controller are shared fields, and openBatch with start = false keeps the running
 * server so earlier changes stay visible. Dialog helpers act on the last AlertDialog still
 * showing.
 */
package batch.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.common.BaseHomeActivity
import app.common.ResourceStatus
import app.soldanix.BatchTabOrderActivity
import app.soldanix.SoldaNixAdapter
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.StudentBaseModel
import co.classplus.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.classplus.app.ui.tutor.batchdetails.BatchListActivity
import co.classplus.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity
import co.rios.vmkev.R
import co.rios.vmkev.signIn
import co.rios.vmkev.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class BatchSettingsActivityTest {

    /**
     * Started by openBatch and stopped after each test, so every test must call openBatch with
     * start left true before anything else, or the After hook finds the lateinit field unset.
     */
    private lateinit var server: StubServer
    /**
     * Kept as a controller rather than an activity so the deletion test can restart the same list
     * and see it reload.
     */
    private lateinit var list: ActivityController<BatchListActivity>
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication

    /**
     * Stops the server that the first openBatch call of the test started.
     */
    @After
    fun stopServer() = server.stop()

    /** Home → drawer "My batches" → the batch: its details loaded. */
    private fun openBatch(mobile: String, batchName: String, start: Boolean = true): BatchDetailsActivity {
        // Only the first call of a test starts a server; later calls reuse it, so archive,
        // permission and co-owner changes made earlier in the test stay in effect.
        if (start) server = StubServer.start(app.getString(R.string.api_base_url), SEED)
        // The signed-in user decides what the later screens show: owner, co-owner or student.
        signIn(app, server, mobile)
        val home = Robolectric.buildActivity(BaseHomeActivity::class.java).setup().get()
        // The drawer options come with the organisation details, so the drawer is opened only
        // after they arrive.
        waitUntil { home.getViewModel().getOrgDetailsResponse().value != null }
        home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        waitUntil { true }
        val options = home.binding.rvDrawerOptions
        (0 until options.childCount).map { options.getChildAt(it) as TextView }.first { it.text == "My batches" }.performClick()
        // Builds the batch list from the intent that the drawer click started.
        list = Robolectric.buildActivity(BatchListActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // Waits until the list has rows, because the click below looks the batch up by its exact
        // name and throws NoSuchElementException if it is absent.
        waitUntil { batchNames().isNotEmpty() }
        rows().first { it.text == batchName }.performClick()
        // The list is paused and stopped rather than destroyed, so it can later be restarted to
        // reload.
        list.pause().stop()
        // Builds the details screen from the intent of the row click.
        val details = Robolectric.buildActivity(BatchDetailsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Returns only once the details have loaded successfully, because the toolbar actions the
        // tests tap depend on them.
        waitUntil { details.viewModel.details.value?.status == ResourceStatus.SUCCESS }
        return details
    }

    /**
     * Every child of the batch container is cast to TextView, so any other kind of child makes the
     * cast throw.
     */
    private fun rows() = list.get().findViewById<LinearLayout>(R.id.ll_batches).let { l -> (0 until l.childCount).map { l.getChildAt(it) as TextView } }

    private fun batchNames() = rows().map { it.text.toString() }

    /** The toolbar action of the batch screen, as a tap on it. */
    private fun BatchDetailsActivity.action(id: Int) = assertTrue(findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0))

    /**
     * Settings are started for a result, which is why its intent is read from the details shadow's
     * started-for-result queue and not the application's.
     */
    private fun openSettings(details: BatchDetailsActivity): BatchSettingsActivity {
        details.action(R.id.action_batch_settings)
        return settingsFor(shadowOf(details).nextStartedActivityForResult.intent)
    }

    /**
     * Any intent for the settings screen works here, so reusing a screen's own intent gives a
     * fresh activity that reloads from the server. This is how tests prove a change was saved.
     */
    private fun settingsFor(intent: Intent): BatchSettingsActivity {
        val settings = Robolectric.buildActivity(BatchSettingsActivity::class.java, intent).setup().get()
        // Waits both for settings to exist and for loading to end, so the views read afterwards
        // hold server data.
        waitUntil { settings.settings != null && !settings.isLoading() }
        return settings
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Picks the most recent AlertDialog still showing; with none showing, last throws
     * NoSuchElementException.
     */
    private fun dialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { it.isShowing }

    private fun hasDialog() = ShadowDialog.getShownDialogs().any { it is AlertDialog && it.isShowing }

    /**
     * Taps the positive button of that dialog, which is the confirm or retry action in these
     * tests.
     */
    private fun confirm() = dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun ownerArchivesAndUnarchivesAfterConfirmingAndTheStateComesBack() {
        // Owner of MATH10, whose two students in SEED give the "2 students" in both dialog
        // messages.
        val details = openBatch(OWNER, "Maths Class 10")
        val settings = openSettings(details)
        assertEquals("Maths Class 10", settings.text(R.id.tv_batch_name))
        assertEquals("Status: Active", settings.text(R.id.tv_archive_state))
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.ll_owner_settings).visibility)
        settings.findViewById<View>(R.id.tv_archive).performClick()
        waitUntil { hasDialog() }
        // The count 2 comes from MATH10's studentUserIds [2, 4].
        assertEquals("2 students of this batch will no longer see it. Archive it?", shadowOf(dialog()).message)
        assertEquals("Status: Active", settings.text(R.id.tv_archive_state)) // nothing changes before the confirmation
        confirm()
        waitUntil { settings.text(R.id.tv_archive_state) == "Status: Archived" }
        assertEquals("Batch archived", ShadowToast.getTextOfLatestToast())
        assertEquals("Unarchive batch", settings.text(R.id.tv_archive))

        // A new settings activity on the same intent reloads from the server, so "Archived" here
        // proves the state was saved.
        val again = settingsFor(settings.intent)
        assertEquals("Status: Archived", again.text(R.id.tv_archive_state))
        again.findViewById<View>(R.id.tv_archive).performClick()
        waitUntil { hasDialog() && shadowOf(dialog()).message == "2 students of this batch will see it again. Unarchive it?" }
        confirm()
        waitUntil { again.text(R.id.tv_archive_state) == "Status: Active" }
        assertEquals("Batch unarchived", ShadowToast.getTextOfLatestToast())
        // A third load checks that unarchiving was saved as well.
        assertEquals("Status: Active", settingsFor(settings.intent).text(R.id.tv_archive_state))

        // a co-owner sees the settings without the owner's part; a student has no entry
        val coowner = openSettings(openBatch(COOWNER, "Maths Class 10", start = false))
        assertEquals(View.GONE, coowner.findViewById<View>(R.id.ll_owner_settings).visibility)
        // A student's batch details have no toolbar items, so there is no way into settings.
        assertEquals(0, openBatch(STUDENT, "Maths Class 10", start = false).findViewById<Toolbar>(R.id.toolbar).menu.size())
    }

    @Test
    fun ownerTogglesACoownerPermissionAFailureRevertsItAndRemovesTheCoowner() {
        // Co-owner user 9 has testPermission 0 on batch 101, so the test switch starts off.
        val settings = openSettings(openBatch(OWNER, "Maths Class 10"))
        val tests = settings.findViewById<Switch>(R.id.switch_test_permission)
        assertFalse(tests.isChecked)
        tests.performClick()
        // Waits for the PATCH to reach the server and for loading to end before checking the
        // switch stayed on.
        waitUntil { server.requests.contains("PATCH v2/batch-settings/MATH10/permissions") && !settings.isLoading() }
        assertTrue(tests.isChecked)
        // A fresh load shows the switch on, so the permission was saved.
        assertTrue(settingsFor(settings.intent).findViewById<Switch>(R.id.switch_test_permission).isChecked)

        // A token the server does not accept makes the next request fail with the re-login
        // message.
        app.getSharedPreferences("app_prefs", 0).edit().putString("access_token", "ended").commit()
        val students = settings.findViewById<Switch>(R.id.switch_student_permission)
        students.performClick()
        waitUntil { hasDialog() }
        assertEquals("Please log in again", shadowOf(dialog()).message)
        // After the failed request the student switch is shown unchecked again, as before the tap.
        assertFalse(students.isChecked)
        dialog().dismiss()

        // Signs in again so the removal request below is accepted.
        signIn(app, server, OWNER)
        assertEquals(listOf("Farah Faculty"), settings.findViewById<LinearLayout>(R.id.ll_coowners).let { l ->
            (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.tv_coowner_name).text.toString() } })
        // Batch 101 has one co-owner, so child 0 is that row.
        settings.findViewById<LinearLayout>(R.id.ll_coowners).getChildAt(0).findViewById<View>(R.id.tv_remove_coowner).performClick()
        assertEquals("Remove Farah Faculty from this batch?", shadowOf(dialog()).message)
        confirm()
        // The title changes to "No co-owners" once the list is empty, which marks the removal as
        // done.
        waitUntil { settings.text(R.id.tv_coowners_title) == "No co-owners" }
        assertEquals(0, settings.findViewById<LinearLayout>(R.id.ll_coowners).childCount)
        assertEquals("Farah Faculty was removed from the batch", ShadowToast.getTextOfLatestToast())
        // the former co-owner no longer has the batch
        openBatch(COOWNER, "Physics Class 11", start = false)
        // Only batch 102 is left of the two batches user 9 co-owned in SEED.
        assertEquals(listOf("Physics Class 11"), batchNames())
    }

    @Test
    fun ownerDeletesABatchAndItLeavesTheList() {
        val details = openBatch(OWNER, "Maths Class 10")
        val settings = openSettings(details)
        // The shadow is taken before deletion so it can later deliver the settings result to the
        // details screen.
        val request = shadowOf(details)
        settings.findViewById<View>(R.id.tv_delete_batch).performClick()
        confirm()
        waitUntil { settings.isFinishing }
        // Settings finish with RESULT_BATCH_DELETED once deletion is confirmed.
        assertEquals(BatchSettingsActivity.RESULT_BATCH_DELETED, shadowOf(settings).resultCode)
        // The first for-result request was taken by openSettings, so the action is tapped again to
        // get a request intent to pair with the result.
        details.action(R.id.action_batch_settings)
        request.receiveResult(request.nextStartedActivityForResult.intent, shadowOf(settings).resultCode, null)
        // On that result code the details screen finishes itself.
        assertTrue(details.isFinishing)
        // Restarting the stopped list makes it reload, so the deleted batch drops out.
        list.restart().start().resume()
        waitUntil { !batchNames().contains("Maths Class 10") && !list.get().isLoading() }
        // The two remaining SEED batches, in their SEED order.
        assertEquals(listOf("Physics Class 11", "Chemistry Class 12"), batchNames())
    }

    @Test
    fun tabsAreReorderedByDraggingSwitchedOffAndTheSavedOrderComesBack() {
        val settings = openSettings(openBatch(OWNER, "Maths Class 10"))
        settings.findViewById<View>(R.id.tv_tab_order).performClick()
        // Intent started by the tab-order entry, kept so the screen can be built again after
        // saving.
        val intent = shadowOf(app).nextStartedActivity
        // Each call builds a new tab-order screen from the same intent and waits for its adapter
        // and load.
        fun open() = Robolectric.buildActivity(BatchTabOrderActivity::class.java, intent).setup().get().also { screen ->
            waitUntil { screen.adapter != null && !screen.isLoading() }
        }
        val screen = open()
        val list = screen.findViewById<RecyclerView>(R.id.rv_tabs)
        fun holder(position: Int): SoldaNixAdapter.BatchTabViewHolder {
            // Measuring and laying out at 1080 by 2000 pixels gives room for all five rows, so
            // each position has a bound holder. A row that is not laid out has no holder, and the
            // cast would throw.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 2000)
            return list.findViewHolderForAdapterPosition(position) as SoldaNixAdapter.BatchTabViewHolder
        }
        // Labels in the adapter's current order, which is the order that is saved.
        fun labels(s: BatchTabOrderActivity) = s.adapter!!.soldaNix.map { it.getLabel() }
        assertEquals(listOf("Overview", "Tests", "Students", "Homework", "Attendance"), labels(screen))
        val callback = screen.touchCallback
        // Movement flags of 0 mean the first tab cannot be dragged at all.
        assertEquals(0, callback.getMovementFlags(list, holder(0))) // the locked tab doesn't move
        assertEquals(View.GONE, holder(0).switchView.visibility)
        // Nothing can be dropped onto the locked first place either.
        assertFalse(callback.canDropOver(list, holder(1), holder(0)))
        // Attendance dragged up to the second place, row by row as the drag passes them
        val dragged = holder(4)
        // Each onMove swaps the dragged row with the one above: Attendance goes from 4 to 3, then
        // 2, then 1, and the others shift down one place.
        for (target in 3 downTo 1) assertTrue(callback.onMove(list, dragged, holder(target)))
        assertEquals(listOf("Overview", "Attendance", "Tests", "Students", "Homework"), labels(screen))
        dragged.switchView.performClick()
        // Switching off the dragged row clears the flag of Attendance, now at index 1: [1, 0, 1,
        // 1, 1].
        assertEquals(listOf(1, 0, 1, 1, 1), screen.adapter!!.soldaNix.map { it.isActive() })
        // a holder bound again to a row in another state changes no row's flag
        val tests = holder(2)
        // Binding the holder first to the inactive row at 1 and then to the active row at 2
        // changes the switch's state. The check below shows this change does not write any row's
        // flag.
        screen.adapter!!.onBindViewHolder(tests, 1)
        screen.adapter!!.onBindViewHolder(tests, 2)
        assertEquals(listOf(1, 0, 1, 1, 1), screen.adapter!!.soldaNix.map { it.isActive() })
        // Saving finishes the screen and shows the toast.
        screen.findViewById<Button>(R.id.btn_save).performClick()
        waitUntil { screen.isFinishing }
        assertEquals("Tab order saved", ShadowToast.getTextOfLatestToast())

        // A new screen on the same intent loads the saved order and flags from the server.
        val reopened = open()
        assertEquals(listOf("Overview", "Attendance", "Tests", "Students", "Homework"), labels(reopened))
        assertEquals(listOf(1, 0, 1, 1, 1), reopened.adapter!!.soldaNix.map { it.isActive() })
    }

    @Test
    fun tickedStudentsReachTheHostAndNoneTickedShowsTheToast() {
        val details = openBatch(OWNER, "Maths Class 10")
        // The select-students action on the batch details starts the student picker.
        details.action(R.id.action_select_students)
        val host = Robolectric.buildActivity(SelectHomeworkStudentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Waits for both students to be in the adapter and laid out as child views, because the
        // rows are clicked by index.
        waitUntil { host.findViewById<RecyclerView>(R.id.rv_items)?.let { it.adapter?.itemCount == 2 && it.childCount == 2 } == true }
        val rows = host.findViewById<RecyclerView>(R.id.rv_items)
        val save = host.findViewById<Button>(R.id.btn_submit)
        assertEquals("Save and continue", save.text.toString())
        // Saving with no row ticked only shows the toast and keeps the screen open.
        save.performClick()
        assertEquals("Select at least one student!!", ShadowToast.getTextOfLatestToast())
        assertFalse(host.isFinishing)
        val names = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_selectable_name).text.toString() }
        assertEquals(listOf("Ravi Kumar", "Priya Shah"), names)
        // Ticks the second row, the student with id 4.
        rows.getChildAt(1).performClick()
        save.performClick()
        assertTrue(host.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(host).resultCode)
        // The ticked students come back as parcelable StudentBaseModel items under
        // PARAM_SELECTED_STUDENTS.
        val picked = shadowOf(host).resultIntent.getParcelableArrayListExtra<StudentBaseModel>(SelectHomeworkStudentActivity.PARAM_SELECTED_STUDENTS)!!
        assertEquals(listOf(4 to "Priya Shah"), picked.map { it.studentId to it.name })

        // Built directly with the batch code of CHEM12, whose studentUserIds list in SEED is
        // empty.
        val empty = Robolectric.buildActivity(SelectHomeworkStudentActivity::class.java,
            Intent(app, SelectHomeworkStudentActivity::class.java).putExtra(SelectHomeworkStudentActivity.PARAM_BATCH_CODE, "CHEM12")).setup().get()
        waitUntil { empty.findViewById<View>(R.id.tv_no_items)?.visibility == View.VISIBLE }
        empty.findViewById<Button>(R.id.btn_submit).performClick()
        assertEquals("Select at least one student!!", ShadowToast.getTextOfLatestToast())
        assertFalse(empty.isFinishing)
        // Going back closes the picker even though nothing was ticked.
        empty.onBackPressedDispatcher.onBackPressed()
        assertTrue(empty.isFinishing)
    }

    @Test
    fun aFailedRequestShowsItsErrorAndRetryRepeatsIt() {
        val details = openBatch(OWNER, "Maths Class 10")
        // The token is spoiled before settings open, so their very first load fails.
        app.getSharedPreferences("app_prefs", 0).edit().putString("access_token", "ended").commit()
        details.action(R.id.action_batch_settings)
        val settings = Robolectric.buildActivity(BatchSettingsActivity::class.java, shadowOf(details).nextStartedActivityForResult.intent).setup().get()
        waitUntil { hasDialog() }
        assertEquals("Please log in again", shadowOf(dialog()).message)
        // The failed load leaves the settings null.
        assertEquals(null, settings.settings)
        signIn(app, server, OWNER)
        // The positive button retries the load, which now succeeds with the restored session.
        confirm()
        waitUntil { settings.text(R.id.tv_batch_name) == "Maths Class 10" }
        // One failed GET plus one retried GET.
        assertEquals(2, server.requests.count { it == "GET v2/batch-settings/MATH10" })
    }

    companion object {
        /**
         * Mobile numbers of SEED users 1, 9 and 2, the ones signIn uses.
         */
        const val OWNER = "9000000001"
        const val COOWNER = "9000000009"
        const val STUDENT = "9000000002"

        /**
         * Server data for every test: three batches owned by user 1, with students only in the
         * first two. User 9 co-owns batch 101 with both permissions off and batch 102 with both
         * on. It also holds five tabs with Overview first, and one drawer entry for user types 1
         * and 3.
         */
        val SEED = """
            {"batchCoowners": [{"batchId": 101, "userId": 9, "testPermission": 0, "studentManagementPermission": 0},
               {"batchId": 102, "userId": 9, "testPermission": 1, "studentManagementPermission": 1}],
             "batchTabs": [{"id": 2147483647, "label": "Overview"}, {"id": 1, "label": "Tests"}, {"id": 2, "label": "Students"},
               {"id": 3, "label": "Homework"}, {"id": 4, "label": "Attendance"}],
             "organization": {"id": 1, "name": "Test Academy", "appUrl": "https://example.com/app",
               "drawerOptions": [{"displayName": "My batches", "deeplinkModel": {"screen": "UTIL_BATCHES"}, "userTypes": [1, 3]}]},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "email": "a@x.in"},
               {"id": 9, "name": "Farah Faculty", "type": 3, "countryExt": "91", "mobile": "9000000009", "email": "f@x.in"},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "email": "s@x.in"},
               {"id": 4, "name": "Priya Shah", "type": 1, "countryExt": "91", "mobile": "9000000004", "email": "p@x.in"}],
             "batches": [
               {"id": 101, "batchCode": "MATH10", "name": "Maths Class 10", "tutorUserId": 1, "studentUserIds": [2, 4], "createdAt": "2026-01-05"},
               {"id": 102, "batchCode": "PHY11", "name": "Physics Class 11", "tutorUserId": 1, "studentUserIds": [2], "createdAt": "2026-02-10"},
               {"id": 103, "batchCode": "CHEM12", "name": "Chemistry Class 12", "tutorUserId": 1, "studentUserIds": [], "createdAt": "2026-03-01"}]}
        """
    }
}
