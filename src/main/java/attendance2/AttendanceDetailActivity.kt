/*
 * Hosts one AttendanceDetailFragment for a student in a batch. open() builds the intent from the
 * student, the batch id (-1 without a batch) and a start date cut from the batch's created date.
 * onCreate titles the toolbar with the student's name, keeps the start date for getBatchStartDate
 * and adds the fragment on first creation. The fragment reaches back through the listener set when
 * it attaches.
 */
package attendance2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.base.StudentBaseModel
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R

/**
 * A student's month-wise attendance in a batch (AttendanceDetailFragment), opened from batch
 * details (a tutor through the batch's attendance, a student for themselves). The fragment's lower
 * month bound is the batch's start.
 */
class AttendanceDetailActivity : BaseActivity(), AttendanceDetailFragment.AttendanceListener {

    private var startDate: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragment asks for its listener while its view is created, after a recreation too.
        supportFragmentManager.addFragmentOnAttachListener { _, fragment -> (fragment as? AttendanceDetailFragment)?.setListener(this) }
        // The attach listener must be registered before super.onCreate, because super.onCreate
        // restores fragments after a recreation, and their attach would otherwise go unseen and
        // leave them without a listener.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_detail)
        // The student may be absent from the intent; the toolbar title is then null and the
        // fragment gets a null student.
        val student = intent.getParcelableExtra<StudentBaseModel>(PARAM_STUDENT)
        findViewById<Toolbar>(R.id.toolbar).title = student?.name
        startDate = intent.getStringExtra(PARAM_START_DATE)
        // Only on first creation: after a recreation the fragment manager restores the fragment
        // itself, and adding another would show two. commitNow attaches the fragment before
        // onCreate returns.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.fl_attendance, AttendanceDetailFragment.newInstance(startDate, intent.getIntExtra(PARAM_BATCH_ID, -1), student),
                AttendanceDetailFragment.TAG).commitNow()
    }

    /** The batch itself is shown by batch details; nothing to reload here. */
    override fun reloadBatch() = Unit

    override fun getBatchStartDate(): String? = startDate

    companion object {
        const val PARAM_STUDENT = "param_student"
        const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
        const val PARAM_START_DATE = "param_start_date"

        /** Opens the student's attendance in the batch, months from the batch's creation on. */
        fun open(context: Context, batch: BatchBaseModel?, student: StudentBaseModel) {
            // Keeps the first ten characters, the yyyy-MM-dd part when createdDate begins with
            // one, and pins the time to midnight UTC. A null batch or null created date leaves the
            // extra null.
            val start = batch?.getCreatedDate()?.take(10)?.let { "${it}T00:00:00.000Z" }
            context.startActivity(Intent(context, AttendanceDetailActivity::class.java)
                .putExtra(PARAM_STUDENT, student).putExtra(PARAM_BATCH_ID, batch?.batchId ?: -1).putExtra(PARAM_START_DATE, start))
        }
    }
}
