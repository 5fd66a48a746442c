/*
 * Looks up every view of the live_session layout that the course-details code reads, once, when
 * the binding is constructed, and keeps them as fields beside the root view. bind() wraps a view
 * that already exists; inflate() creates the layout first and then binds it. Each lookup is
 * assigned to a non-null type, so binding a view that lacks any of these ids throws during
 * construction rather than on first use.
 */
package app.livesession.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.rios.vmkev.R

/** Hand-written binding of layout live_session: one field per view the code reads. */
class LiveSessionBinding private constructor(val root: View) {
    val rlCourseHeader: android.view.View = root.findViewById(R.id.rl_course_header)
    val tvSessionCourseType: android.widget.TextView = root.findViewById(R.id.tv_session_course_type)
    val ivLessOnTheGo: android.widget.ImageView = root.findViewById(R.id.iv_less_on_the_go)
    val tvSessionTrialCta: android.widget.TextView = root.findViewById(R.id.tv_session_trial_cta)
    val ivCourseImage: android.widget.ImageView = root.findViewById(R.id.iv_course_image)
    val tvCourseName: android.widget.TextView = root.findViewById(R.id.tv_course_name)
    val tvCourseDescription: android.widget.TextView = root.findViewById(R.id.tv_course_description)
    val ivDurationIcon: android.widget.ImageView = root.findViewById(R.id.iv_duration_icon)
    val tvDurationHeading: android.widget.TextView = root.findViewById(R.id.tv_duration_heading)
    val tvDurationSubHeading: android.widget.TextView = root.findViewById(R.id.tv_duration_sub_heading)
    val ivResourceIcon: android.widget.ImageView = root.findViewById(R.id.iv_resource_icon)
    val tvResourceHeading: android.widget.TextView = root.findViewById(R.id.tv_resource_heading)
    val tvResourceSubHeading: android.widget.TextView = root.findViewById(R.id.tv_resource_sub_heading)
    val offerGroup: android.view.View = root.findViewById(R.id.offer_group)
    val ivCouponIcon: android.widget.ImageView = root.findViewById(R.id.iv_coupon_icon)
    val tvCouponText: android.widget.TextView = root.findViewById(R.id.tv_coupon_text)
    val tvCourseDetailsCta: android.widget.TextView = root.findViewById(R.id.tv_course_details_cta)

    companion object {
        @JvmStatic
        fun bind(view: View) = LiveSessionBinding(view)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LiveSessionBinding {
            // The layout is inflated unattached and added by hand. When attachToParent is true but
            // the parent is null, the view is returned without being attached anywhere.
            val view = inflater.inflate(R.layout.live_session, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }
    }
}
