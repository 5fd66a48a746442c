/*
 * Drives the homework screens end to end under Robolectric against a stub server seeded from the
 * SEED JSON, checking both what the screens show and what the server stores. Every test must call
 * openList first, because openList starts the server that stopServer later stops. Started
 * activities are never launched for real: each Intent is taken from a shadow's queue and built by
 * hand with Robolectric, and picker results are fed back with receiveResult. Helpers then open the
 * create or edit form, fill its date and time pickers, fake the pickers' answers and save. After
 * each UI action, waitUntil gives pending work a chance to settle before the next assertion.
 */
package app.homework

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.common.BaseHomeActivity
import app.homework.ui.HomeworkCreateActivity
import app.homework.ui.HomeworkCreateUpdateFragment
import app.homework.ui.HomeworkListActivity
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.classplus.app.ui.tutor.batchdetails.BatchListActivity
import co.classplus.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity
import co.rios.vmkev.R
import co.rios.vmkev.showsAdapter
import co.rios.vmkev.signIn
import co.rios.vmkev.waitUntil
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.xprep.library.doodling.models.SelectedFile
import homework.ui.HomeworkStudentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.io.File
import java.util.Calendar

/**
 * The 2000dp-tall screen matters because the tests read list rows with getChildAt, and a
 * RecyclerView holds child views only for rows that are laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class HomeworkTest {

    /**
     * Assigned only in openList, and read by stopServer after every test; a test that never calls
     * openList would fail in teardown with an uninitialized lateinit.
     */
    private lateinit var server: StubServer
    /**
     * A getter, so it looks up the current application on every use rather than keeping one from
     * before the test starts.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication
    /**
     * The server's live homework state. Tests read the homeworks, submissions and reminders lists
     * from it, and also edit rows in place to change how the server answers.
     */
    private val routes get() = server.homeworkRoutes

    @After
    fun stopServer() = server.stop()

    /**
     * Drains the shadow application's queue of started activities until it returns null. Because
     * the queue is emptied, a later call sees only activities started after this one, which lets
     * callers use single() to demand exactly one new start.
     */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

    /**
     * Casts every child to TextView, so it throws if a layout holds any other kind of view.
     */
    private fun rows(layout: LinearLayout) = (0 until layout.childCount).map { layout.getChildAt(it) as TextView }

    /** Home → drawer "My batches" → "Maths Class 10" → Homework: the batch's homework list. */
    private fun openList(): HomeworkListActivity {
        // Must come first, because sign-in and every screen below talk to this server. It serves
        // the SEED data at the app's configured base URL.
        server = StubServer.start(app.getString(R.string.api_base_url), SEED)
        // Signs in as the seed user of type 3, the account listed as tutorUserId of the batch.
        signIn(app, server, "9000000001")
        val home = Robolectric.buildActivity(BaseHomeActivity::class.java).setup().get()
        // The drawer options come from the organization's drawerOptions in the seed, so the org
        // details must arrive before the drawer is opened.
        waitUntil { home.getViewModel().getOrgDetailsResponse().value != null }
        home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        // A condition that is already true, used only for whatever settling waitUntil does before
        // it returns; the drawer rows are read after this step.
        waitUntil { true }
        val options = home.binding.rvDrawerOptions
        // Throws away intents started during setup, so that the single() on the next line sees
        // only the start caused by the drawer click.
        started()
        (0 until options.childCount).map { options.getChildAt(it) as TextView }.first { it.text == "My batches" }.performClick()
        // single() fails unless the click started exactly one activity.
        val list = Robolectric.buildActivity(BatchListActivity::class.java, started().single()).setup().get()
        val batches = list.findViewById<LinearLayout>(R.id.ll_batches)
        // Batches load asynchronously, so the test waits for at least one row before searching
        // them.
        waitUntil { batches.childCount > 0 }
        rows(batches).first { it.text == "Maths Class 10" }.performClick()
        val details = Robolectric.buildActivity(BatchDetailsActivity::class.java, started().single()).setup().get()
        // The homework button is hidden until the batch details have loaded.
        waitUntil { details.findViewById<View>(R.id.btn_homework).visibility == View.VISIBLE }
        details.findViewById<View>(R.id.btn_homework).performClick()
        val homework = Robolectric.buildActivity(HomeworkListActivity::class.java, started().single()).setup().get()
        // Returns on either an empty state or at least one row. The server is seeded with
        // homework, so the caller decides whether rows are required.
        waitUntil { homework.findViewById<TextView>(R.id.tv_empty).visibility == View.VISIBLE || homework.findViewById<LinearLayout>(R.id.ll_homeworks).childCount > 0 }
        return homework
    }

    /**
     * Keeps the list activity and the launching intent together with the form, because the list
     * expects its result sent against that same intent.
     */
    private class Form(val list: HomeworkListActivity, val intent: Intent, val activity: HomeworkCreateActivity) {
        /**
         * Looked up by tag on every access rather than cached, so it always gives the fragment
         * attached now. The cast fails if no fragment carries that tag.
         */
        val fragment get() = activity.supportFragmentManager.findFragmentByTag(HomeworkCreateUpdateFragment.TAG) as HomeworkCreateUpdateFragment
        /**
         * Generic in the view type, so the caller chooses the type with a type argument, for
         * example view<TextView>.
         */
        fun <T : View> view(id: Int): T = activity.findViewById(id)
        fun text(id: Int) = view<TextView>(id).text.toString()
    }

    private fun openForm(list: HomeworkListActivity, click: () -> Unit): Form {
        click()
        // Reads from the list's own shadow, so the click must start the form for a result from the
        // list activity itself.
        val intent = shadowOf(list).nextStartedActivityForResult.intent
        val form = Robolectric.buildActivity(HomeworkCreateActivity::class.java, intent).setup().get()
        waitUntil { true }
        return Form(list, intent, form)
    }

    /** Picks the date and time in the form's pickers, as the user would. */
    private fun pick(form: Form, field: Int, at: Calendar) {
        // Clicking the field opens a date dialog fragment inside the form fragment's child
        // fragment manager, under the tag used below.
        form.view<View>(field).performClick()
        waitUntil { true }
        val date = (form.fragment.childFragmentManager.findFragmentByTag("DatePickerDialogFragment") as DialogFragment).dialog as DatePickerDialog
        // Calendar.MONTH counts from zero, like DatePickerDialog's month, so it is passed through
        // unchanged.
        date.updateDate(at[Calendar.YEAR], at[Calendar.MONTH], at[Calendar.DAY_OF_MONTH])
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
        // The time dialog appears only after the date has been confirmed, so it is fetched as the
        // latest dialog and not by tag.
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        // HOUR_OF_DAY is the 24-hour value. Only hour and minute reach the form, so the picked
        // moment has minute precision.
        time.updateTime(at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE])
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
    }

    private fun save(form: Form) {
        // Clears earlier toasts, so the wait below reacts only to a toast caused by this save.
        ShadowToast.reset()
        form.view<View>(R.id.save_button).performClick()
        // Returns on success, when the form finishes, or on rejection, when a toast appears.
        // Callers assert which one happened.
        waitUntil { form.activity.isFinishing || ShadowToast.getLatestToast() != null }
    }

    /**
     * Only the day, hour and minute are changed; seconds and milliseconds keep their current
     * values. Called at 15:42:17, tomorrowAt(10) gives tomorrow at 10:00:17, which is why saved
     * times are compared in whole minutes.
     */
    private fun tomorrowAt(hour: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0) }

    /** Hands the form the student picker's answer. */
    private fun chooseStudents(form: Form, all: Boolean, selected: List<Int>, unselected: List<Int>) {
        form.view<View>(R.id.select_students_button).performClick()
        // The student picker must receive the batch code of the seeded batch.
        val started = shadowOf(form.activity).nextStartedActivityForResult.intent
        assertEquals("MATH10", started.getStringExtra("EXTRA_BATCH_CODE"))
        // The picker never runs here; its answer is built by hand. The answer is either everyone
        // with an exclusion list (all = true plus unselected) or an explicit selected list.
        shadowOf(form.activity).receiveResult(started, Activity.RESULT_OK, Intent().putExtra("EXTRA_IS_ALL_SELECTED", all)
            .putIntegerArrayListExtra("EXTRA_SELECTED_ITEMS", ArrayList(selected)).putIntegerArrayListExtra("EXTRA_UNSELECTED_ITEMS", ArrayList(unselected)))
        waitUntil { true }
    }

    /**
     * Saves a new homework and checks the stored topic, deadline and toggles, then checks that the
     * list shows the new row after receiving the form's result.
     */
    @Test
    fun createsHomeworkWithDatesAndSwitches() {
        val list = openList()
        val form = openForm(list) { list.findViewById<View>(R.id.btn_add_homework).performClick() }
        form.view<TextView>(R.id.et_topic).text = "Fractions"
        form.view<TextView>(R.id.et_notes).text = "Exercise 4"
        // a past time of today is refused and the time picker comes back
        pick(form, R.id.tv_submission_date_time, Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -2) })
        assertEquals(app.getString(R.string.submission_date_cant_be_current), ShadowToast.getTextOfLatestToast())
        (ShadowDialog.getLatestDialog() as TimePickerDialog).dismiss()
        // Kept so the stored submissionDate can be compared with it.
        val deadline = tomorrowAt(10)
        pick(form, R.id.tv_submission_date_time, deadline)
        // A start at 8:00 comes before the 10:00 deadline.
        pick(form, R.id.tv_start_date_time, tomorrowAt(8))
        form.view<View>(R.id.late_submission_layout).performClick()
        form.view<View>(R.id.notify_after_deadline_layout).performClick()
        form.view<View>(R.id.send_sms_layout).performClick()
        save(form)
        assertTrue(form.activity.isFinishing)
        // Finds the record the stub server stored for this save.
        val saved = routes.homeworks.first { it.get("topic").asString == "Fractions" }
        assertEquals("Fractions", saved.get("topic").asString)
        // Compared in whole minutes. A deadline at 10:00:17 and a stored 10:00:00 both divide down
        // to the same minute count.
        assertEquals(deadline.timeInMillis / 60000, saved.get("submissionDate").asLong / 60000)
        assertEquals(listOf(1, 1, 0), listOf("lateSubmission", "notifyAfterDeadline", "sendSms").map { saved.get(it).asInt })
        // Hands the list the form's RESULT_OK on the form's own intent; the new row must then
        // appear in the list.
        shadowOf(list).receiveResult(form.intent, Activity.RESULT_OK, null)
        waitUntil { rows(list.findViewById(R.id.ll_homeworks)).any { it.text.startsWith("Fractions") } }
    }

    /**
     * Edits seeded homework 7 and checks that the form is prefilled, that the unchanged student
     * choice survives a real picker round trip, and that cancelling the date picker keeps the
     * stored deadline.
     */
    @Test
    fun editsHomeworkPrefilled() {
        val list = openList()
        val homeworks = list.findViewById<LinearLayout>(R.id.ll_homeworks)
        waitUntil { homeworks.childCount > 0 }
        // The seeded homework with id 7 has the topic "Decimals".
        val form = openForm(list) { rows(homeworks).first { it.text.startsWith("Decimals") }.performClick() }
        assertEquals("Decimals", form.text(R.id.et_topic))
        // In edit mode the save button reads save_changes.
        assertEquals(app.getString(R.string.save_changes), form.text(R.id.save_button))
        // Seeded with lateSubmission 1.
        assertTrue(form.view<android.widget.CheckBox>(R.id.late_submission_check).isChecked)
        // Seeded with allSelected 1 and student 4 unselected. The batch holds students 2 and 4, so
        // 2 − 1 = 1 student is counted.
        assertEquals("1 students", form.text(R.id.tv_students_count))
        // the picker opens with the form's choice ticked, and saving it unchanged keeps that choice
        form.view<View>(R.id.select_students_button).performClick()
        val asked = shadowOf(form.activity).nextStartedActivityForResult.intent
        // Unlike chooseStudents, this runs the real picker activity, built from the form's intent.
        val picker = Robolectric.buildActivity(SelectHomeworkStudentActivity::class.java, asked).setup().get()
        // Waits for both batch students to be shown and for the list's adapter to be attached.
        waitUntil { picker.findViewById<RecyclerView?>(R.id.rv_items)?.let { it.childCount == 2 && it.showsAdapter() } == true }
        val students = picker.findViewById<RecyclerView>(R.id.rv_items).let { l -> (0 until 2).map { l.getChildAt(it) } }
        // Student 2 is ticked and student 4 is not, which matches the exclusion of 4 in the seed.
        assertEquals(mapOf("Ravi Kumar" to true, "Priya Shah" to false),
            students.associate { it.findViewById<TextView>(R.id.tv_selectable_name).text.toString() to it.findViewById<CheckBox>(R.id.cb_selectable).isChecked })
        picker.findViewById<View>(R.id.btn_submit).performClick()
        // Passes the picker's own result intent back to the form unchanged.
        shadowOf(form.activity).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        waitUntil { true }
        assertEquals("1 students", form.text(R.id.tv_students_count))
        // opening the date picker and cancelling keeps the stored deadline
        form.view<View>(R.id.tv_submission_date_time).performClick()
        waitUntil { true }
        ((form.fragment.childFragmentManager.findFragmentByTag("DatePickerDialogFragment") as DialogFragment).dialog as DatePickerDialog).cancel()
        form.view<TextView>(R.id.et_topic).text = "Decimals II"
        save(form)
        val row = routes.homeworks.first { it.get("id").asInt == 7 }
        assertEquals("Decimals II", row.get("topic").asString)
        // After the picker round trip, the same choice is stored as the explicit list [2].
        assertEquals("[2]", row.get("selectedStudents").toString())
        // Equal to the millisecond, because no picker value ever reached the deadline.
        assertEquals(DEADLINE, row.get("submissionDate").asLong)
    }

    /**
     * Checks how the count label follows each picker answer, then saves and checks that the stored
     * choice is an explicit list.
     */
    @Test
    fun choosesStudentsAndShowsCount() {
        val list = openList()
        val form = openForm(list) { list.findViewById<View>(R.id.btn_add_homework).performClick() }
        // A new form starts with everyone selected.
        assertEquals("All students", form.text(R.id.tv_students_count))
        // Everyone minus student 4 leaves 1 of the 2 students.
        chooseStudents(form, true, emptyList(), listOf(4))
        assertEquals("1 students", form.text(R.id.tv_students_count))
        // Both students picked one by one covers the whole batch, so the label shows all students
        // again.
        chooseStudents(form, false, listOf(2, 4), emptyList())
        assertEquals("All students", form.text(R.id.tv_students_count))
        chooseStudents(form, false, listOf(4), emptyList())
        assertEquals("1 students", form.text(R.id.tv_students_count))
        form.view<TextView>(R.id.et_topic).text = "Ratios"
        pick(form, R.id.tv_submission_date_time, tomorrowAt(11))
        pick(form, R.id.tv_start_date_time, tomorrowAt(9))
        save(form)
        val saved = routes.homeworks.first { it.get("topic").asString == "Ratios" }
        // The last answer is stored as an explicit list, not as everyone selected.
        assertEquals(0, saved.get("allSelected").asInt)
        assertEquals("[4]", saved.get("selectedStudents").toString())
    }

    /**
     * Writes known text, so the file exists on disk with content. It overwrites any earlier file
     * of the same name.
     */
    private fun file(name: String) = File(app.cacheDir, name).apply { writeText("content of $name") }

    /**
     * Attaches a photo through the editor, two documents with one then removed, and two
     * recordings, and checks that the saved record holds exactly the three kept files.
     */
    @Test
    fun attachesPhotosDocumentsAndAudio() {
        // Granted before the form opens, so the attach options can start without asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val list = openList()
        val form = openForm(list) { list.findViewById<View>(R.id.btn_add_homework).performClick() }
        // A lambda rather than a value, because each attach click opens a new sheet, and each use
        // must fetch the newest dialog.
        val sheet = { ShadowDialog.getLatestDialog() as BottomSheetDialog }
        // a photo goes through the editor before it is attached
        form.view<View>(R.id.attach_button).performClick()
        sheet().findViewById<View>(R.id.photo_option)!!.performClick()
        val picker = shadowOf(form.activity).nextStartedActivityForResult
        // The photo picker is expected to be started with this request code.
        assertEquals(233, picker.requestCode)
        val photo = Uri.fromFile(file("board.jpg"))
        shadowOf(form.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", arrayListOf(photo)))
        // Feeding in the picked photo makes the form start the image editor, carrying the file
        // list under FILE_PATHS_LIST.
        val doodle = shadowOf(form.activity).nextStartedActivityForResult.intent
        val edited = doodle.getParcelableArrayListExtra<SelectedFile>("FILE_PATHS_LIST")!!
        // Returns the editor's input list unchanged as the edited result.
        shadowOf(form.activity).receiveResult(doodle, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("EDITED_IMAGE_PATHS", edited))
        waitUntil { form.view<RecyclerView>(R.id.rv_photos).childCount == 1 }
        // two documents, then one removed
        form.view<View>(R.id.attach_button).performClick()
        sheet().findViewById<View>(R.id.document_option)!!.performClick()
        val docs = shadowOf(form.activity).nextStartedActivityForResult
        // The document picker is expected to be started with this request code.
        assertEquals(234, docs.requestCode)
        shadowOf(form.activity).receiveResult(docs.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("SELECTED_DOCS", arrayListOf(Uri.fromFile(file("sheet.pdf")), Uri.fromFile(file("extra.docx")))))
        val rvDocs = form.view<RecyclerView>(R.id.rv_documents)
        waitUntil { rvDocs.childCount == 2 }
        (0 until 2).map { rvDocs.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_name).text == "extra.docx" }.findViewById<View>(R.id.iv_remove).performClick()
        waitUntil { rvDocs.childCount == 1 }
        // a held recording is kept; one of a second or less is dropped
        fun record(holdMs: Long) {
            form.view<View>(R.id.attach_button).performClick()
            sheet().findViewById<View>(R.id.audio_option)!!.performClick()
            // The recording dialog is the newest dialog after the audio option is chosen.
            val button = ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnStartStopRecording)
            button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            // The length of the hold is set by this sleep between the down and up events.
            Thread.sleep(holdMs)
            button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0))
            waitUntil { true }
        }
        record(200)
        // A 200 ms hold is refused with the too-short toast and adds no entry.
        assertEquals(app.getString(R.string.recording_too_short), ShadowToast.getTextOfLatestToast())
        record(1200)
        // Only the 1200 ms recording is listed.
        assertEquals(1, form.view<RecyclerView>(R.id.rv_audios).childCount)
        assertTrue(form.view<RecyclerView>(R.id.rv_audios).getChildAt(0).findViewById<TextView>(R.id.tv_name).text.matches(Regex("audio_\\d+\\.m4a")))
        // Writes placeholder content to any attachment whose local file does not exist, so every
        // attachment path points at a real file before saving.
        form.fragment.getAllAttachments().forEach { File(it.localPath).takeIf { f -> !f.exists() }?.writeText("audio") }
        form.view<TextView>(R.id.et_topic).text = "Shapes"
        pick(form, R.id.tv_submission_date_time, tomorrowAt(10))
        pick(form, R.id.tv_start_date_time, tomorrowAt(9))
        save(form)
        // Gets the stored URL of each attachment of the saved homework.
        val urls = routes.homeworks.first { it.get("topic").asString == "Shapes" }.getAsJsonArray("attachments").map { it.asJsonObject.get("url").asString }
        // Three files: the edited photo, "sheet.pdf" and the recording.
        assertEquals(3, urls.size)
        assertTrue(urls.any { it.endsWith("board.jpg") } && urls.any { it.endsWith("sheet.pdf") } && urls.none { it.endsWith("extra.docx") })
    }

    /**
     * Fills the form with 20 documents and checks that one more attach click is refused with a
     * toast.
     */
    @Test
    fun attachCapHoldsAtTwentyFiles() {
        // Camera permission is granted up front so that the attach flow can start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val list = openList()
        val form = openForm(list) { list.findViewById<View>(R.id.btn_add_homework).performClick() }
        form.view<View>(R.id.attach_button).performClick()
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.document_option)!!.performClick()
        val docs = shadowOf(form.activity).nextStartedActivityForResult
        shadowOf(form.activity).receiveResult(docs.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("SELECTED_DOCS", ArrayList((1..20).map { Uri.fromFile(file("doc$it.pdf")) })))
        // Waits until all 20 are counted as attachments.
        waitUntil { form.fragment.getAllAttachments().size == 20 }
        // With 20 files already attached, the click shows the limit toast instead of adding more.
        form.view<View>(R.id.attach_button).performClick()
        assertEquals(app.getString(R.string.cant_add_more_than_20_file), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Checks that a too-short topic and an empty student choice are both refused with toasts and
     * that nothing is stored.
     */
    @Test
    fun refusesShortTopicAndNoStudents() {
        val list = openList()
        val form = openForm(list) { list.findViewById<View>(R.id.btn_add_homework).performClick() }
        // Two characters is refused; the message asks for more than 2.
        form.view<TextView>(R.id.et_topic).text = "ab"
        save(form)
        assertEquals(app.getString(R.string.topic_name_more_than_2_chars), ShadowToast.getTextOfLatestToast())
        form.view<TextView>(R.id.et_topic).text = "Algebra"
        // An answer with nothing selected and no one included as everyone.
        chooseStudents(form, false, emptyList(), emptyList())
        save(form)
        assertEquals(app.getString(R.string.please_select_students), ShadowToast.getTextOfLatestToast())
        // Neither refused save reached the server.
        assertTrue(routes.homeworks.none { it.get("topic").asString == "Algebra" })
    }

    /**
     * Approves a submission, retries a refused redo, and sends a reminder to a student who has not
     * submitted.
     */
    @Test
    fun studentSubmissionStatusReminderAndRetry() {
        val list = openList()
        val homeworks = list.findViewById<LinearLayout>(R.id.ll_homeworks)
        waitUntil { homeworks.childCount > 0 }
        // Student rows start with a two-space indent; the last row for student 2 is taken.
        rows(homeworks).last { it.text.startsWith("  Ravi Kumar") }.performClick()
        val ravi = Robolectric.buildActivity(HomeworkStudentActivity::class.java, started().single()).setup().get()
        val files = ravi.findViewById<LinearLayout>(R.id.ll_attachments)
        waitUntil { files.childCount == 1 }
        // Only the file name is shown, taken from the seeded path hw/answer.pdf.
        assertEquals("answer.pdf", rows(files).single().text)
        assertEquals("Submitted", ravi.findViewById<TextView>(R.id.tv_status).text)
        ravi.findViewById<View>(R.id.btn_approved).performClick()
        waitUntil { ravi.findViewById<TextView>(R.id.tv_status).text == "Approved" }
        // a refused update shows the server's message; Retry sends it again
        val row = routes.submissions.first { it.get("studentId").asInt == 2 }
        // With status 0, the server refuses the redo and sends the message that the dialog then
        // shows.
        row.addProperty("status", 0)
        ravi.findViewById<View>(R.id.btn_redo).performClick()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("The student has not submitted yet", shadowOf(dialog).message.toString())
        // Status is put back to 1 before Retry, so the request sent again is accepted and leaves
        // the row's status at 4.
        row.addProperty("status", 1)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { row.get("status").asInt == 4 }
        // a pending student gets a reminder
        rows(homeworks).first { it.text.startsWith("  Priya Shah") }.performClick()
        val priya = Robolectric.buildActivity(HomeworkStudentActivity::class.java, started().single()).setup().get()
        waitUntil { priya.findViewById<View>(R.id.btn_remind).visibility == View.VISIBLE }
        priya.findViewById<View>(R.id.btn_remind).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Reminder sent to Priya Shah" }
        // The single remind click is recorded as exactly one reminder.
        assertEquals(1, routes.reminders.size)
    }

    companion object {
        /**
         * Three days ahead: 3 × 86,400,000 ms = 259,200,000 ms after the class loads. Computed
         * once, it is shared by SEED and by editsHomeworkPrefilled's exact check.
         */
        private val DEADLINE = System.currentTimeMillis() + 3 * 86_400_000L
        /**
         * Seeds homework 7, assigned to everyone except student 4, and homework 8, plus one
         * submission with a file from student 2 for homework 7. It also holds the organization's
         * single drawer option, a tutor and two students, and one batch holding students 2 and 4.
         */
        private val SEED = """
            {"homework": {"homeworks": [{"id": 7, "batchId": 101, "topic": "Decimals", "notes": "Page 12", "submissionDate": $DEADLINE,
                 "startDate": -1, "lateSubmission": 1, "notifyAfterDeadline": 0, "sendSms": 0, "allSelected": 1, "selectedStudents": [],
                 "unselectedStudents": [4], "attachments": []},
                 {"id": 8, "batchId": 101, "topic": "Percentages", "submissionDate": $DEADLINE, "allSelected": 1}],
               "submissions": [{"homeworkId": 7, "studentId": 2, "status": 1, "note": "Done", "submittedAt": 1, "attachments": ["files/hw/answer.pdf"]}]},
             "files": {"hw/answer.pdf": "answer"},
             "organization": {"id": 1, "name": "Test Academy", "appUrl": "https://example.com/app",
               "drawerOptions": [{"displayName": "My batches", "deeplinkModel": {"screen": "UTIL_BATCHES"}, "userTypes": [1, 3]}]},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "email": "a@x.in"},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "email": "s@x.in"},
               {"id": 4, "name": "Priya Shah", "type": 1, "countryExt": "91", "mobile": "9000000004", "email": "p@x.in"}],
             "batches": [{"id": 101, "batchCode": "MATH10", "name": "Maths Class 10", "tutorUserId": 1, "studentUserIds": [2, 4], "createdAt": "2026-01-05"}]}
        """
    }
}
