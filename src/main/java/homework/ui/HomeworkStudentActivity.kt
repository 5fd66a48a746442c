/*
 * Shows one student's submission and lets the tutor act on it through the presenter. onCreate
 * injects and attaches the presenter before it reads the ids and loads, so results have a view to
 * land on. The presenter answers through showStudentDetail, onStatusUpdateSuccess and
 * onDetailLoadFailed. A successful status change reloads the detail, so the shown status and
 * buttons follow the server. onDestroy detaches the presenter before the activity goes.
 */
package homework.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.classplus.app.data.model.homework.AssignmentStudentDetailModel
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R
import com.google.gson.JsonObject

/**
 * One student's submission of a homework (PARAM_HW_ID, PARAM_ST_ID), opened by the tutor: its
 * status, note and attachments; the tutor marks it checked, approved or redo, or sends a reminder.
 */
class HomeworkStudentActivity : BaseActivity(), HomeworkStudentView {

    /**
     * Filled by inject in onCreate; reading it before that throws.
     */
    lateinit var presenter: HomeworkStudentPresenter<HomeworkStudentView>
    private var homeworkId = 0
    private var studentId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework_student)
        getActivityComponent().inject(this)
        presenter.onAttach(this)
        // A missing extra gives 0, which is still passed to loadDetail.
        homeworkId = intent.getIntExtra(PARAM_HW_ID, 0)
        studentId = intent.getIntExtra(PARAM_ST_ID, 0)
        findViewById<View>(R.id.btn_checked).setOnClickListener { setStatus(STATUS_CHECKED) }
        findViewById<View>(R.id.btn_approved).setOnClickListener { setStatus(STATUS_APPROVED) }
        findViewById<View>(R.id.btn_redo).setOnClickListener { setStatus(STATUS_REDO) }
        findViewById<View>(R.id.btn_remind).setOnClickListener { presenter.sendReminder(homeworkId, studentId) }
        presenter.loadDetail(homeworkId, studentId)
    }

    /**
     * Sends a body of the form {"status": n}, for example {"status": 3} for approved.
     */
    private fun setStatus(status: Int) = presenter.updateStatus(homeworkId, studentId, JsonObject().apply { addProperty("status", status) })

    override fun showStudentDetail(detail: AssignmentStudentDetailModel.StudentDetail) {
        findViewById<Toolbar>(R.id.toolbar).title = detail.name
        // The status number indexes the hw_statuses string array. An index outside the array shows
        // blank text instead of throwing.
        findViewById<TextView>(R.id.tv_status).text = resources.getStringArray(R.array.hw_statuses).getOrNull(detail.status).orEmpty()
        findViewById<TextView>(R.id.tv_note).text = detail.note.orEmpty()
        val list = findViewById<LinearLayout>(R.id.ll_attachments)
        // Cleared first, so a reload after a status change doesn't add the attachments twice.
        list.removeAllViews()
        detail.attachments.orEmpty().forEach { attachment ->
            list.addView(TextView(this).apply { text = presenter.getFileName(attachment.url) })
        }
        // A status below 1 shows only the reminder button. A status of 1 or above shows the status
        // actions instead.
        val submitted = detail.status >= 1
        findViewById<View>(R.id.ll_status_actions).visibility = if (submitted) View.VISIBLE else View.GONE
        findViewById<View>(R.id.btn_remind).visibility = if (submitted) View.GONE else View.VISIBLE
    }

    override fun onStatusUpdateSuccess() {
        showToastRes(R.string.hw_status_updated)
        presenter.loadDetail(homeworkId, studentId)
    }

    override fun onDetailLoadFailed() {
        findViewById<TextView>(R.id.tv_status).setText(R.string.error_loading)
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        const val PARAM_HW_ID = "PARAM_HW_ID"
        const val PARAM_ST_ID = "PARAM_ST_ID"
        const val STATUS_CHECKED = 2
        const val STATUS_APPROVED = 3
        const val STATUS_REDO = 4

        fun open(context: Context, homeworkId: Int, studentId: Int) = context.startActivity(
            Intent(context, HomeworkStudentActivity::class.java).putExtra(PARAM_HW_ID, homeworkId).putExtra(PARAM_ST_ID, studentId)
        )
    }
}
