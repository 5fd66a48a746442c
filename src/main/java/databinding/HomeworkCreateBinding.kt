/*
 * Holds direct references to the views of the homework form so callers can read and set them
 * without looking up ids themselves. inflate is the only way to build it, since the constructor is
 * private. Every field is looked up once, when the binding is constructed, and then stays fixed. A
 * layout that lacks one of these ids, or gives one a different view class, makes construction fail
 * rather than leaving a field empty.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.rios.vmkev.R

/** The views of the homework form (layout homework_create). */
class HomeworkCreateBinding private constructor(val root: View) {
    /**
     * Each lookup searches root and everything below it. An id absent from the layout fails here,
     * because the field's type does not allow null.
     */
    val tvSubmissionDateTime: TextView = root.findViewById(R.id.tv_submission_date_time)
    val tvStartDateTime: TextView = root.findViewById(R.id.tv_start_date_time)
    val tvStudentsCount: TextView = root.findViewById(R.id.tv_students_count)
    val etTopic: EditText = root.findViewById(R.id.et_topic)
    val etNotes: EditText = root.findViewById(R.id.et_notes)
    val rvPhotos: RecyclerView = root.findViewById(R.id.rv_photos)
    val rvDocuments: RecyclerView = root.findViewById(R.id.rv_documents)
    val rvAudios: RecyclerView = root.findViewById(R.id.rv_audios)
    val startDateLayout: View = root.findViewById(R.id.start_date_layout)
    val startDateDivider: View = root.findViewById(R.id.start_date_divider)
    val submissionDateLayout: View = root.findViewById(R.id.submission_date_layout)
    val submissionDateDivider: View = root.findViewById(R.id.submission_date_divider)
    val lateSubmissionLayout: View = root.findViewById(R.id.late_submission_layout)
    val notifyAfterDeadlineLayout: View = root.findViewById(R.id.notify_after_deadline_layout)
    val sendSmsLayout: View = root.findViewById(R.id.send_sms_layout)
    val selectStudentsLayout: View = root.findViewById(R.id.select_students_layout)
    /**
     * The three check fields are typed as CompoundButton, so any checkable widget with this id
     * works, whether a CheckBox or a switch.
     */
    val lateSubmissionCheck: CompoundButton = root.findViewById(R.id.late_submission_check)
    val notifyAfterDeadlineCheck: CompoundButton = root.findViewById(R.id.notify_after_deadline_check)
    val sendSmsCheck: CompoundButton = root.findViewById(R.id.send_sms_check)
    val selectStudentsButton: View = root.findViewById(R.id.select_students_button)
    val attachButton: View = root.findViewById(R.id.attach_button)
    val cancelButton: View = root.findViewById(R.id.cancel_button)
    /**
     * saveButton is the only button typed as a TextView, so its label can be changed. The other
     * buttons are plain Views and can only take clicks or visibility changes.
     */
    val saveButton: TextView = root.findViewById(R.id.save_button)

    companion object {
        // @JvmStatic lets Java callers write HomeworkCreateBinding.inflate(...) without going
        // through Companion. When attach is true, LayoutInflater returns parent rather than the
        // new view, so root becomes the parent and the lookups search the whole parent.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            HomeworkCreateBinding(inflater.inflate(R.layout.homework_create, parent, attach))
    }
}
