/*
 * Loads a batch's homework from the server and builds a simple list of text rows from it, with no
 * adapter. Each homework row is followed by one indented row per student. The count of students
 * from the last load is passed to the form. The form is started for a result, and a successful
 * save triggers a fresh load that rebuilds the rows. Subscriptions are disposed when the activity
 * is destroyed.
 */
package app.homework.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.constants.DateUtils2
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.homework.AssignmentDetail
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R
import com.google.gson.Gson
import data.DataManager
import homework.ui.HomeworkStudentActivity
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider

/**
 * A batch's homework (param_batch_details), for its tutor: each homework's topic and deadline
 * (opens it for editing) and its students with their status (each opens the student's
 * submission); "Add homework" opens the form.
 */
class HomeworkListActivity : BaseActivity() {

    /**
     * Filled by the inject call in onCreate, before load uses them.
     */
    lateinit var dataManager: DataManager
    lateinit var schedulerProvider: SchedulerProvider
    private val disposables = CompositeDisposable()
    private var batch: BatchBaseModel? = null
    /**
     * Set by each successful load and passed to the form when it opens.
     */
    private var totalStudents = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework_list)
        getActivityComponent().inject(this)
        batch = intent.getParcelableExtra(PARAM_BATCH_DETAILS)
        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.homework)
        // A null homework opens the form in create mode.
        findViewById<View>(R.id.btn_add_homework).setOnClickListener { openForm(null) }
        load()
    }

    /**
     * Requests the batch's homework, using -1 when there is no batch. On failure it offers a retry
     * that runs load again.
     */
    private fun load() {
        showLoading()
        disposables.add(dataManager.getBatchHomework(dataManager.getAccessToken(), batch?.batchId ?: -1)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ answer ->
                hideLoading()
                val data = answer.getAsJsonObject("data")
                // Reads totalStudents and homeworks from the response's "data" object.
                totalStudents = data.get("totalStudents").asInt
                show(data.getAsJsonArray("homeworks").map { Gson().fromJson(it, AssignmentDetail::class.java) })
            }, {
                hideLoading()
                showRetry((it as? RetrofitException)?.getErrorMessage()) { load() }
            }))
    }

    private fun show(homeworks: List<AssignmentDetail>) {
        val list = findViewById<LinearLayout>(R.id.ll_homeworks)
        // The rows are rebuilt from scratch, so a reload does not add duplicates.
        list.removeAllViews()
        findViewById<View>(R.id.tv_empty).visibility = if (homeworks.isEmpty()) View.VISIBLE else View.GONE
        homeworks.forEach { homework ->
            list.addView(TextView(this).apply {
                // Two lines: the topic, then the formatted submission deadline.
                text = "${homework.topic}\n${getString(R.string.hw_deadline_x, DateUtils2.formatDateTime(homework.submissionDate))}"
                setPadding(0, 24, 0, 8)
                setOnClickListener { openForm(homework) }
            })
            // A homework with no students list shows no student rows.
            homework.students.orEmpty().forEach { student ->
                list.addView(TextView(this).apply {
                    // The status is used as an index into the hw_statuses array. An index outside
                    // that array gives an empty label, for example status 5 with 3 entries.
                    text = "  ${student.name} · ${resources.getStringArray(R.array.hw_statuses).getOrNull(student.status).orEmpty()}"
                    setPadding(32, 8, 0, 8)
                    // Opens that student's submission using the homework id and the student id.
                    setOnClickListener { HomeworkStudentActivity.open(this@HomeworkListActivity, homework.id, student.studentId) }
                })
            }
        }
    }

    /**
     * Passes the batch id (-1 when there is no batch), the batch code, the student count and the
     * homework, which is null for a new one.
     */
    private fun openForm(homework: AssignmentDetail?) = startActivityForResult(
        Intent(this, HomeworkCreateActivity::class.java)
            .putExtra(HomeworkCreateActivity.PARAM_BATCH_ID, batch?.batchId ?: -1)
            .putExtra(HomeworkCreateActivity.PARAM_BATCH_CODE, batch?.batchCode)
            .putExtra(HomeworkCreateActivity.PARAM_TOTAL_STUDENTS, totalStudents)
            .putExtra(HomeworkCreateActivity.PARAM_HOMEWORK, homework), REQUEST_FORM
    )

    @Deprecated("Activity API")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only after a successful save from the form. A cancelled form leaves the list as
        // it is.
        if (requestCode == REQUEST_FORM && resultCode == Activity.RESULT_OK) load()
    }

    override fun onDestroy() {
        // Disposed before super, so no pending answer reaches views that are being destroyed.
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        const val PARAM_BATCH_DETAILS = "param_batch_details"
        private const val REQUEST_FORM = 131

        fun open(context: Context, batch: BatchBaseModel?) =
            context.startActivity(Intent(context, HomeworkListActivity::class.java).putExtra(PARAM_BATCH_DETAILS, batch))
    }
}
