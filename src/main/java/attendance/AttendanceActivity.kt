/*
 * Lets a tutor view and mark a batch's attendance for one date and an optional class, and sends a
 * student to their own record. load reads the date, class and status on screen and asks the
 * presenter for that batch's record; the presenter answers through the AttendanceMvpView
 * callbacks. showAttendance rebuilds the class spinner and one row per student, each row tagged
 * with the student's id. submit and saveTopic send against the date and class of the last load,
 * not the current fields. Each success callback reloads, so the screen shows the server's record.
 */
package attendance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import attendance2.AttendanceDetailActivity
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.attendance.AttendanceItemModel
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.base.StudentBaseModel
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A batch's attendance on a date (param_batch_details): for one class or none, its students
 * filtered by status. The tutor marks each student present or absent, with or without an SMS and
 * the day's topic, edits marked attendance, and adds or updates the topic; a student's name opens
 * their month-wise attendance.
 */
class AttendanceActivity : BaseActivity(), AttendanceMvpView {

    /**
     * Injected in onCreate, which must happen before onAttach or any load.
     */
    lateinit var presenter: AttendancePresenter<AttendanceMvpView>
    private var batch: BatchBaseModel? = null
    private var attendance: AttendanceItemModel? = null
    /**
     * The date and class of the last load; submit and saveTopic use these so a record is saved
     * under the date and class it was loaded for.
     */
    private var loadedDate: String? = null
    private var loadedClassId = -1
    /**
     * Spinner position i maps to classIds[i]; position 0 is always -1, the no-class entry.
     */
    private var classIds = listOf(-1)

    private val etDate by lazy { findViewById<EditText>(R.id.et_date) }
    private val spClass by lazy { findViewById<Spinner>(R.id.sp_class) }
    private val spStatus by lazy { findViewById<Spinner>(R.id.sp_status) }
    private val llStudents by lazy { findViewById<LinearLayout>(R.id.ll_students) }
    private val tvEmpty by lazy { findViewById<TextView>(R.id.tv_empty) }
    private val etTopic by lazy { findViewById<EditText>(R.id.et_topic) }
    private val cbSms by lazy { findViewById<CheckBox>(R.id.cb_sms) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance)
        getActivityComponent().inject(this)
        presenter.onAttach(this)
        batch = intent.getParcelableExtra(PARAM_BATCH_DETAILS)
        findViewById<Toolbar>(R.id.toolbar).title = batch?.name
        // Starts on today's date, formatted as yyyy-MM-dd with US digits whatever the device
        // locale.
        etDate.setText(SimpleDateFormat(DATE_FORMAT, Locale.US).format(Date()))
        showClasses(emptyList())
        findViewById<View>(R.id.btn_load).setOnClickListener { load() }
        findViewById<View>(R.id.btn_submit).setOnClickListener { submit() }
        findViewById<View>(R.id.btn_save_topic).setOnClickListener { saveTopic() }
        load()
    }

    private fun batchId() = batch?.batchId ?: -1

    /** Loads the date, class and status chosen on screen. */
    private fun load() {
        loadedDate = etDate.text.toString().trim()
        // A selection outside classIds, such as no selection, loads with no class (-1).
        loadedClassId = classIds.getOrElse(spClass.selectedItemPosition) { -1 }
        presenter.loadAttendanceHistory(batchId(), loadedDate, loadedClassId, spStatus.selectedItemPosition)
    }

    private fun showClasses(classes: List<AttendanceItemModel.BatchClass>) {
        // Classes with ids 7 and 9 give classIds [-1, 7, 9], matching the spinner entries
        // no-class, first name and second name.
        classIds = listOf(-1) + classes.map { it.id }
        spClass.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item,
            listOf(getString(R.string.attendance_no_class)) + classes.map { it.name.orEmpty() })
        // Keeps the loaded class selected; if it isn't in the new list, indexOf gives -1 and the
        // selection falls back to 0.
        spClass.setSelection(classIds.indexOf(loadedClassId).coerceAtLeast(0))
    }

    override fun showAttendance(attendance: AttendanceItemModel?) {
        attendance ?: return onAttendanceLoadFailed()
        this.attendance = attendance
        showClasses(attendance.classes)
        val marked = attendance.isMarked == 1
        // Counts isPresent 1 as present and 0 as absent; any other value counts as neither.
        findViewById<TextView>(R.id.tv_marked).text = if (marked) getString(R.string.attendance_marked_x,
            attendance.students.count { it.isPresent == 1 }, attendance.students.count { it.isPresent == 0 })
        else getString(R.string.attendance_not_marked)
        setSmsSent(attendance.smsSent == 1)
        llStudents.removeAllViews()
        attendance.students.forEach { student ->
            val row = LayoutInflater.from(this).inflate(R.layout.item_attendance_student, llStudents, false)
            // Any non-zero isPresent starts checked, so a value other than 0 and 1 is sent back as
            // present.
            row.findViewById<CheckBox>(R.id.cb_present).isChecked = student.isPresent != 0
            row.findViewById<TextView>(R.id.tv_student_name).apply {
                text = student.name
                setOnClickListener {
                    AttendanceDetailActivity.open(this@AttendanceActivity, batch,
                        StudentBaseModel().apply { studentId = student.studentId; name = student.name })
                }
            }
            // studentsArray reads this tag back as an Int, so every row in llStudents must carry
            // one.
            row.tag = student.studentId
            llStudents.addView(row)
        }
        tvEmpty.setText(R.string.attendance_no_students)
        tvEmpty.visibility = if (attendance.students.isEmpty()) View.VISIBLE else View.GONE
        etTopic.setText(attendance.topicName)
        // The SMS choice resets to off after every load, including reloads after saving.
        cbSms.isChecked = false
        findViewById<Button>(R.id.btn_save_topic).setText(
            if (attendance.topicName.isNullOrEmpty()) R.string.attendance_add_topic else R.string.attendance_update_topic)
        findViewById<Button>(R.id.btn_submit).setText(if (marked) R.string.attendance_update else R.string.attendance_mark)
    }

    /** The students on screen as the server takes them: [{studentId, isPresent (1/0)}]. */
    private fun studentsArray() = JsonArray().apply {
        (0 until llStudents.childCount).map { llStudents.getChildAt(it) }.forEach { row ->
            add(JsonObject().apply {
                addProperty("studentId", row.tag as Int)
                addProperty("isPresent", if (row.findViewById<CheckBox>(R.id.cb_present).isChecked) 1 else 0)
            })
        }
    }

    private fun submit() {
        // Nothing is sent before a record has loaded or after a failed load.
        val shown = attendance ?: return
        // An update resends only the presence list and the SMS choice; the topic goes with marking
        // only.
        if (shown.isMarked == 1) presenter.updateAttendance(batchId(), loadedDate, studentsArray(), cbSms.isChecked, loadedClassId)
        else presenter.markAttendance(batchId(), loadedDate, studentsArray(), cbSms.isChecked, loadedClassId, etTopic.text.toString().trim())
    }

    private fun saveTopic() {
        val shown = attendance ?: return
        // A blank topic sends nothing.
        val topic = etTopic.text.toString().trim().ifEmpty { return }
        // Add or update is chosen by the topic of the last loaded record, not by what is typed.
        if (shown.topicName.isNullOrEmpty()) presenter.addTopic(batchId(), loadedDate, topic, loadedClassId)
        else presenter.updateTopic(batchId(), loadedDate, topic, loadedClassId)
    }

    override fun onAttendanceLoadFailed() {
        // Clearing the record also makes submit and saveTopic return without sending.
        attendance = null
        llStudents.removeAllViews()
        tvEmpty.setText(R.string.attendance_load_failed)
        tvEmpty.visibility = View.VISIBLE
    }

    override fun showToast(resId: Int) = showToastRes(resId)

    /**
     * Reloads so the screen shows the marked counts and the update buttons.
     */
    override fun onAttendanceMarked() = load()

    override fun setSmsSent(smsSent: Boolean) {
        findViewById<View>(R.id.tv_sms_sent).visibility = if (smsSent) View.VISIBLE else View.GONE
    }

    override fun onTopicSaved() = load()

    override fun onAttendanceUpdated() = load()

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        const val PARAM_BATCH_DETAILS = "param_batch_details"
        private const val DATE_FORMAT = "yyyy-MM-dd"

        /** From batch details: a tutor marks the batch's attendance; a student sees their own months. */
        fun open(context: Context, batch: BatchBaseModel?, isTutor: Boolean) {
            // A tutor gets this screen; anyone else goes straight to the detail screen for the
            // signed-in user's own id and name.
            if (isTutor) return context.startActivity(Intent(context, AttendanceActivity::class.java).putExtra(PARAM_BATCH_DETAILS, batch))
            val dataManager = (context.applicationContext as ClassplusApplication).dataManager
            AttendanceDetailActivity.open(context, batch, StudentBaseModel().apply {
                studentId = dataManager.getUserId()
                name = dataManager.getUserDetails()?.user?.name
            })
        }
    }
}
