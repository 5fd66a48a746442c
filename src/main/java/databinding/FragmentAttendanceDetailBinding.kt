/*
 * Holds the views of a month-wise attendance screen: month navigation, present and total day
 * counts, a pie chart, a progress bar with its percentage and ratio texts, an error text and the
 * daily list, all under a pull-to-refresh layout. Every view is resolved once at construction.
 * Because the constructor is private, a binding exists only after inflate has built the layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import chart.PieChart
import co.rios.vmkev.R

/** The views of a student's month-wise attendance (layout fragment_attendance_detail). */
class FragmentAttendanceDetailBinding private constructor(val root: View) {
    @JvmField val swipeRefreshLay: SwipeRefreshLayout = root.findViewById(R.id.swipe_refresh_lay)
    @JvmField val layoutContent: View = root.findViewById(R.id.layout_content)
    @JvmField val ivCalendar: ImageView = root.findViewById(R.id.iv_calendar)
    /**
     * The previous-month and next-month arrows are separate image views, so each can get its own
     * click handling and state.
     */
    @JvmField val ivPreviousMonth: ImageView = root.findViewById(R.id.iv_previous_month)
    @JvmField val ivNextMonth: ImageView = root.findViewById(R.id.iv_next_month)
    @JvmField val tvMonthDisplay: TextView = root.findViewById(R.id.tv_month_display)
    @JvmField val tvPresentDays: TextView = root.findViewById(R.id.tv_present_days)
    @JvmField val tvTotalDays: TextView = root.findViewById(R.id.tv_total_days)
    /**
     * findViewById casts to the declared type, so the view with id pc_attendance must be a
     * chart.PieChart, or construction fails with a ClassCastException.
     */
    @JvmField val pcAttendance: PieChart = root.findViewById(R.id.pc_attendance)
    /**
     * The progress bar and its two texts are separate views, so the bar's progress and the printed
     * percentage and ratio are set independently.
     */
    @JvmField val pbProgress: ProgressBar = root.findViewById(R.id.pb_progress)
    @JvmField val tvProgressPercentage: TextView = root.findViewById(R.id.tv_progress_percentage)
    @JvmField val tvDaysInRatio: TextView = root.findViewById(R.id.tv_days_in_ratio)
    @JvmField val tvSyllabusError: TextView = root.findViewById(R.id.tv_syllabus_error)
    @JvmField val llAttendance: View = root.findViewById(R.id.ll_attendance)
    @JvmField val rvAttendance: RecyclerView = root.findViewById(R.id.rv_attendance)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentAttendanceDetailBinding(inflater.inflate(R.layout.fragment_attendance_detail, parent, attach))
    }
}
