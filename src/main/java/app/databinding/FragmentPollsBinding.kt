/*
 * Gives the poll screen typed access to its views: the header, the no-poll state, the question and
 * its option list, the two timers for landscape and portrait, and the response counts. Views the
 * code only shows, hides or clicks are typed as plain View, so callers cannot use widget methods
 * on them without a cast. All lookups run once, in the constructor.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.rios.vmkev.R

/** Hand-written binding of layout fragment_polls: one field per view the code reads. */
class FragmentPollsBinding private constructor(val root: View) {
    val llContainer: android.view.View = root.findViewById(R.id.ll_container)
    val tvTitle: android.view.View = root.findViewById(R.id.tv_title)
    val ivClose: android.view.View = root.findViewById(R.id.iv_close)
    val divider: android.view.View = root.findViewById(R.id.divider)
    val noPoll: android.view.View = root.findViewById(R.id.no_poll)
    val mainLayout: android.view.View = root.findViewById(R.id.main_layout)
    val timerTv: android.widget.TextView = root.findViewById(R.id.timer_tv)
    val portraitTimerLayout: android.view.View = root.findViewById(R.id.portrait_timer_layout)
    val timerTvPortrait: android.widget.TextView = root.findViewById(R.id.timer_tv_portrait)
    val tvMsg: android.widget.TextView = root.findViewById(R.id.tv_msg)
    val questionTv: android.widget.TextView = root.findViewById(R.id.question_tv)
    /**
     * The options list starts bare, because this binding attaches no adapter to it.
     */
    val rvPollOptions: androidx.recyclerview.widget.RecyclerView = root.findViewById(R.id.rv_poll_options)
    val tvTotalResponse: android.view.View = root.findViewById(R.id.tv_total_response)
    val ivParent: android.view.View = root.findViewById(R.id.iv_parent)
    val tvQues: android.view.View = root.findViewById(R.id.tv_ques)
    val clContainer: android.view.View = root.findViewById(R.id.cl_container)
    val tvCorrectResponse: android.widget.TextView = root.findViewById(R.id.tv_correct_response)
    val tvIncorrectResponse: android.widget.TextView = root.findViewById(R.id.tv_incorrect_response)
    val tvNotResponded: android.widget.TextView = root.findViewById(R.id.tv_not_responded)

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentPollsBinding(view)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPollsBinding {
            // The view is inflated detached, so the returned view is the poll layout's own root.
            // It is added to the parent afterwards, but only when attachToParent is true and a
            // parent was given.
            val view = inflater.inflate(R.layout.fragment_polls, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }
    }
}
