/*
 * Wraps the views of an attendance record's details sheet: a rating bar, feedback, subject, a
 * remark block and two close controls, each found once by id on a parentless inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import co.rios.vmkev.R

/** The views of an attendance record's details sheet (layout dialog_rating). */
class DialogRatingBinding private constructor(val root: View) {
    @JvmField val ratingBar: RatingBar = root.findViewById(R.id.rating_bar)
    @JvmField val tvFeedback: TextView = root.findViewById(R.id.tv_feedback)
    @JvmField val tvSubject: TextView = root.findViewById(R.id.tv_subject)
    /**
     * The remark container and its text are separate views, so the whole block and the text inside
     * it can be changed independently.
     */
    @JvmField val layoutRemark: View = root.findViewById(R.id.layout_remark)
    @JvmField val tvRemark: TextView = root.findViewById(R.id.tv_remark)
    /**
     * The close icon and the close button are two distinct views, and each needs its own listener.
     */
    @JvmField val ivClose: View = root.findViewById(R.id.iv_close)
    @JvmField val btnClose: View = root.findViewById(R.id.btn_close)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = DialogRatingBinding(inflater.inflate(R.layout.dialog_rating, null, false))
    }
}
