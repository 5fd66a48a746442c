/*
 * Holds the views of the tutor's dashboard: the profile row with picture and name, the counts for
 * batches, students, sign-ups, students on the app, attendance, classes, tests and SMS, the coin
 * totals with a projection and trend, the live-class and SMS credit blocks, and the owner section.
 * All of them sit under a pull-to-refresh layout. A binding comes from inflate, or from bind for a
 * view that already exists. Both paths run the same lookups once.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.rios.vmkev.R

/**
 * The views of the tutor's dashboard (layout fragment_tutor_dashboard).
 */
class FragmentTutorDashboardBinding private constructor(val root: View) {
    /**
     * findViewById checks the root too, so this works whether swipe_refresh_layout is the root or
     * a child.
     */
    @JvmField val swipeRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout)
    @JvmField val layoutViewProfile: View = root.findViewById(R.id.layout_view_profile)
    @JvmField val ivProfilePic: ImageView = root.findViewById(R.id.iv_profile_pic)
    @JvmField val tvName: TextView = root.findViewById(R.id.tv_name)
    @JvmField val tvBatchCount: TextView = root.findViewById(R.id.tv_batch_count)
    @JvmField val tvStudentCount: TextView = root.findViewById(R.id.tv_student_count)
    @JvmField val tvSignedUpCount: TextView = root.findViewById(R.id.tv_signed_up_count)
    @JvmField val tvStudentsOnApp: TextView = root.findViewById(R.id.tv_students_on_app)
    @JvmField val tvAttendanceCount: TextView = root.findViewById(R.id.tv_attendance_count)
    @JvmField val tvClassCount: TextView = root.findViewById(R.id.tv_class_count)
    @JvmField val tvTestCount: TextView = root.findViewById(R.id.tv_test_count)
    @JvmField val tvSmsCount: TextView = root.findViewById(R.id.tv_sms_count)
    /**
     * The total, last-month and projected coin texts are separate views, and the trend text sits
     * apart from the projected value.
     */
    @JvmField val tvTotalCoins: TextView = root.findViewById(R.id.tv_total_coins)
    @JvmField val tvLastMonthCoins: TextView = root.findViewById(R.id.tv_last_month_coins)
    @JvmField val tvProjectedCoins: TextView = root.findViewById(R.id.tv_projected_coins)
    @JvmField val tvProjectedTrend: TextView = root.findViewById(R.id.tv_projected_trend)
    @JvmField val layoutLiveClass: View = root.findViewById(R.id.layout_live_class)
    /**
     * The credits-left texts are separate from the live-class and SMS containers, so each
     * container can be hidden while its text stays bound.
     */
    @JvmField val tvLiveCreditsLeft: TextView = root.findViewById(R.id.tv_live_credits_left)
    @JvmField val tvSmsLeft: TextView = root.findViewById(R.id.tv_sms_left)
    @JvmField val layoutSms: View = root.findViewById(R.id.layout_sms)
    /**
     * The owner section and the owner info are separate views, so each can be hidden on its own.
     */
    @JvmField val layoutOwnerSection: View = root.findViewById(R.id.layout_owner_section)
    @JvmField val layoutOwnerInfo: View = root.findViewById(R.id.layout_owner_info)

    companion object {
        @JvmStatic
        fun bind(root: View) = FragmentTutorDashboardBinding(root)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            bind(inflater.inflate(R.layout.fragment_tutor_dashboard, parent, attach))
    }
}
