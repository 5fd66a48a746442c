/*
 * Holds the views of a test's schedule step: date and time pickers, online start and end times,
 * the attempt count with an unlimited option, SMS and result switches, and the result-timing
 * choices with their date and time texts. The last view is the assign button. Every view is found
 * once by id when inflate builds the layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import co.rios.vmkev.R

/** The views of a test's schedule step (layout fragment_test_timings). */
class FragmentTestTimingsBinding private constructor(val root: View) {
    @JvmField val layoutDateTime: View = root.findViewById(R.id.layout_date_time)
    /**
     * The date-time block and the online-timings block are separate containers, so either can be
     * shown on its own.
     */
    @JvmField val layoutOnlineTimings: View = root.findViewById(R.id.layout_online_timings)
    @JvmField val tvDate: TextView = root.findViewById(R.id.tv_date)
    @JvmField val tvTime: TextView = root.findViewById(R.id.tv_time)
    @JvmField val tvStartTime: TextView = root.findViewById(R.id.tv_start_time)
    @JvmField val tvEndTime: TextView = root.findViewById(R.id.tv_end_time)
    /**
     * The attempts field and the unlimited checkbox are separate views, so the field's state can
     * follow the checkbox.
     */
    @JvmField val etAttempts: EditText = root.findViewById(R.id.et_attempts)
    @JvmField val cbUnlimitedAttempts: CheckBox = root.findViewById(R.id.cb_unlimited_attempts)
    @JvmField val tvSingleAttemptInfo: TextView = root.findViewById(R.id.tv_single_attempt_info)
    /**
     * The switches are typed as CompoundButton, so any checkable widget with this id, such as a
     * Switch or a SwitchCompat, satisfies the cast.
     */
    @JvmField val swSms: CompoundButton = root.findViewById(R.id.sw_sms)
    @JvmField val swShowResult: CompoundButton = root.findViewById(R.id.sw_show_result)
    @JvmField val swResultSms: CompoundButton = root.findViewById(R.id.sw_result_sms)
    @JvmField val tvResultInfo: TextView = root.findViewById(R.id.tv_result_info)
    @JvmField val layoutResultOptions: View = root.findViewById(R.id.layout_result_options)
    /**
     * The two result-timing options are CompoundButtons with their own text views beside them.
     * Nothing in this binding groups them, so any exclusivity between them comes from the layout
     * or from the caller.
     */
    @JvmField val rbResultAtEndTime: CompoundButton = root.findViewById(R.id.rb_result_at_end_time)
    @JvmField val tvResultAtEndTime: TextView = root.findViewById(R.id.tv_result_at_end_time)
    @JvmField val rbCustomResultDate: CompoundButton = root.findViewById(R.id.rb_custom_result_date)
    @JvmField val tvCustomResultDate: TextView = root.findViewById(R.id.tv_custom_result_date)
    /**
     * The custom-date container and the result-date container are separate views, so each can be
     * hidden on its own.
     */
    @JvmField val layoutCustomResultDate: View = root.findViewById(R.id.layout_custom_result_date)
    @JvmField val layoutResultDate: View = root.findViewById(R.id.layout_result_date)
    @JvmField val tvResultTime: TextView = root.findViewById(R.id.tv_result_time)
    /**
     * Typed as a TextView, so its label can be changed.
     */
    @JvmField val btnAssignTest: TextView = root.findViewById(R.id.btn_assign_test)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentTestTimingsBinding(inflater.inflate(R.layout.fragment_test_timings, parent, attach))
    }
}
