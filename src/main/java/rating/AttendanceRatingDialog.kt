/*
 * Builds its view from the arguments set in newInstance. The attendance item travels as Gson JSON
 * and is parsed back in onCreateView, along with the present flag. Submit and back each tell the
 * listener and then dismiss. The listener is a plain field, so a recreated dialog needs it set
 * again.
 */
package rating

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import co.classplus.app.data.model.attendance.StudentAttendance
import co.rios.vmkev.R
import com.google.gson.Gson

/** A student rates a class (stars and feedback); the listener gets the rating on submit. */
class AttendanceRatingDialog : DialogFragment() {

    interface Listener {
        fun onSubmitClick(starRating: Int, feedback: String?)
        fun onBackClick()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_attendance_rating, container, false)
        val item = Gson().fromJson(requireArguments().getString(PARAM_ITEM), StudentAttendance::class.java)
        val present = requireArguments().getBoolean(PARAM_PRESENT)
        // Adds each non-null of date and topic after the label, joined by " · ", giving "Present ·
        // date · topic". The prefix is added even when both are null.
        view.findViewById<TextView>(R.id.tv_title).text = getString(if (present) R.string.present else R.string.absent) +
            listOfNotNull(item.date, item.topicName).joinToString(" · ", prefix = " · ")
        val ratingBar = view.findViewById<RatingBar>(R.id.rating_bar)
        view.findViewById<View>(R.id.btn_submit).setOnClickListener {
            // Submitting with no star does nothing and keeps the dialog open.
            if (ratingBar.rating < 1) return@setOnClickListener
            // Stars are truncated to a whole number. Feedback that is empty after trimming is sent
            // as null.
            listener?.onSubmitClick(ratingBar.rating.toInt(), view.findViewById<EditText>(R.id.et_feedback).text.toString().trim().ifEmpty { null })
            dismiss()
        }
        view.findViewById<View>(R.id.btn_back).setOnClickListener {
            listener?.onBackClick()
            dismiss()
        }
        return view
    }

    companion object {
        val TAG: String = AttendanceRatingDialog::class.java.simpleName
        private const val PARAM_ITEM = "param_attendance"
        private const val PARAM_PRESENT = "param_present"

        fun newInstance(item: StudentAttendance, isPresent: Boolean) = AttendanceRatingDialog().apply {
            arguments = bundleOf(PARAM_ITEM to Gson().toJson(item), PARAM_PRESENT to isPresent)
        }
    }
}
