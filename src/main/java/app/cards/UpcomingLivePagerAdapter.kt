/*
 * Builds one inflated card per upcoming live class for a ViewPager. It adds the card to the
 * container in instantiateItem and removes it in destroyItem. isTrialMode decides which of two
 * date-and-join rows is filled and shown, and what a CTA tap opens. The schedule time decides
 * between a scheduled label and a live-now label. When the start is under 30 minutes away, a
 * main-thread timer is posted that later reveals the CTA. A tap sends an analytics event, then
 * opens either a course-details screen or the CTA deeplink.
 */
package app.cards

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import app.analytics.AnalyticsTracker
import app.constants.DateUtils2
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.ImageLoader
import app.extensions.isNotEmpty
import app.extensions.isYes
import app.extensions.toVisibleOrGone
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.videostore.overview.live.UpcomingLiveModel
import co.rios.vmkev.R
import java.util.Calendar

class UpcomingLivePagerAdapter(
    private val context: Context,
    private val upcomingLives: ArrayList<UpcomingLiveModel>?,
    private val showFacultyName: Boolean,
    private val isTrialMode: Boolean,
    private val source: String?,
    private val sectionIndex: Int
) : PagerAdapter() {

    override fun getCount() = upcomingLives?.size ?: 0

    /**
     * instantiateItem returns the inflated layout itself as the page key. destroyItem relies on
     * this when it casts the key back to View.
     */
    override fun isViewFromObject(view: View, other: Any) = view == other

    override fun destroyItem(
        collection: ViewGroup,
        position: Int,
        view: Any
    ) {
        collection.removeView(view as View)
    }

    override fun instantiateItem(
        collection: ViewGroup,
        position: Int
    ): Any {
        val layout = LayoutInflater.from(context).inflate(
            R.layout.listitem_upcoming_live_classes_new,
            collection, false
        ) as ViewGroup

        val title: TextView = layout.findViewById(R.id.tv_upcoming_live_title)
        // date and goLive are taken from different view ids depending on isTrialMode. Both rows
        // exist in the layout, and only one is made visible.
        val date: TextView
        val goLive: TextView
        val upcomingOverView: ConstraintLayout = layout.findViewById(R.id.ll_upcoming_overview)
        val tvScheduleLabel: TextView = layout.findViewById(R.id.tv_schedule_label)
        val llLiveNow: LinearLayout = layout.findViewById(R.id.ll_live_now_label)
        val tvLiveNow: TextView = layout.findViewById(R.id.tv_live_now_label)
        val ivLiveNowPlay: ImageView = layout.findViewById(R.id.iv_live_now_play)
        val ivBgImage: ImageView = layout.findViewById(R.id.iv_back_image)
        val tvTrialLabel: TextView = layout.findViewById(R.id.tv_trial_label)
        val tvFacultyName: TextView = layout.findViewById(R.id.tv_faculty_name)
        val ivDot: ImageView = layout.findViewById(R.id.iv_dot)
        val tvInCourseLabel: TextView = layout.findViewById(R.id.tv_in_course_label)
        val llTrialLiveJoin: LinearLayout = layout.findViewById(R.id.ll_date_join_trial)
        val llLiveJoin: LinearLayout = layout.findViewById(R.id.ll_date_join_upcoming)

        val model = upcomingLives?.get(position)
        if (isTrialMode) {
            date = layout.findViewById(R.id.tv_trial_live_date)
            goLive = layout.findViewById(R.id.tv_trial_go_live)
            ImageLoader.loadImage(
                ivBgImage, model?.bgImageModel?.imgUrl,
                ContextCompat.getDrawable(context, R.drawable.splash_background)
            )
            // The colour is applied only when bgColor passes isNotEmpty. Otherwise the trial row
            // keeps its layout background.
            if (model?.bgImageModel?.bgColor.isNotEmpty())
                ImageLoader.setBackgroundColorOrDefault(
                    llTrialLiveJoin, model?.bgImageModel?.bgColor,
                    ImageLoader.getColorFromRes(context, R.color.white)
                )
        } else {
            date = layout.findViewById(R.id.tv_upcoming_live_date)
            goLive = layout.findViewById(R.id.tv_upcoming_go_live)
        }
        // Exactly one join row is visible. Trial mode shows its own row and the background image;
        // normal mode shows the upcoming row.
        llTrialLiveJoin.visibility = isTrialMode.toVisibleOrGone()
        ivBgImage.visibility = isTrialMode.toVisibleOrGone()
        llLiveJoin.visibility = (!isTrialMode).toVisibleOrGone()
        goLive.setOnClickListener {
            onLiveCardClick(model, position, goLive, it)
        }
        title.text = model?.title
        tvInCourseLabel.text = model?.courseText
        tvFacultyName.text = model?.liveCard?.text2
        tvFacultyName.visibility = showFacultyName.toVisibleOrGone()
        tvInCourseLabel.visibility = model?.courseText.isNotEmpty().toVisibleOrGone()
        // The separator dot shows only when both neighbours are shown. For example, a course text
        // with showFacultyName false hides it.
        ivDot.visibility = (tvFacultyName.visibility == View.VISIBLE &&
                tvInCourseLabel.visibility == View.VISIBLE).toVisibleOrGone()
        model?.liveCard?.cta?.let {
            goLive.text = it.text
        }
        // scheduleTime is compared with the current time in milliseconds. With no schedule time,
        // none of the date, label or timer logic runs, and those views keep their layout state.
        model?.scheduleTime?.toLong()?.let { scheduleTime ->
            date.text = String.format(
                context.getString(R.string.comma_separated_full_date_time),
                DateUtils2.formatTime(scheduleTime, DateUtils2.DATE_FORMAT),
                DateUtils2.formatTime(scheduleTime, DateUtils2.TIME_FORMAT)
            )
            var timeDiff: Long = scheduleTime - Calendar.getInstance().timeInMillis
            // In trial mode the CTA reads view_course until the timer fires. onLiveCardClick
            // compares against this text when deciding whether to forward the CTA deeplink.
            if (isTrialMode) {
                goLive.text = context.getString(R.string.view_course)
            } else {
                // Outside trial mode, a start 5 minutes ahead (timeDiff 300000) shows the schedule
                // label and hides both live now and goLive. Once timeDiff is 0 or less, this
                // reverses. In trial mode these two labels keep their layout visibility, and
                // goLive is always shown.
                tvScheduleLabel.visibility = (timeDiff > 0).toVisibleOrGone()
                tvTrialLabel.visibility = model?.isTrial.isYes().toVisibleOrGone()
            }
            llLiveNow.visibility = (timeDiff <= 0).toVisibleOrGone()
            goLive.visibility = (timeDiff <= 0 || isTrialMode).toVisibleOrGone()
            // Every page schedules a reveal, but only within 30 minutes (1,800,000 ms) of
            // the start. For a start in 10 minutes, timeDiff is 600,000, so the CTA text and
            // visibility are set 10 minutes later. For a start in 45 minutes, no timer is posted.
            run {
                timeDiff = if (timeDiff < 0) 1L else timeDiff // at least 1 ms delay
                if (timeDiff < 1800000) {
                    try {
                        Handler(Looper.getMainLooper()).postDelayed({
                            bindCtaText(model, goLive)
                        }, timeDiff)
                    } catch (e: Exception) {
                        ErrorLogger.logException(e)
                    }
                }
            }
        }

        // Each emblem styles its label only if that label is visible after the time checks:
        // emblem1 styles live now, emblem2 the schedule label and emblem3 the trial label.
        model?.emblem1?.let {
            if (llLiveNow.visibility == View.VISIBLE) {
                tvLiveNow.text = it.text
                ImageLoader.setTextColorOrDefault(
                    tvLiveNow,
                    it.color, ImageLoader.getColorFromRes(context, R.color.white)
                )
                it.bgColor.applyBackgroundColor(llLiveNow)
            }
        }
        model?.emblem2?.let {
            if (tvScheduleLabel.visibility == View.VISIBLE) {
                tvScheduleLabel.text = it.text
                ImageLoader.setTextColorOrDefault(
                    tvScheduleLabel, it.color,
                    ImageLoader.getColorFromRes(context, R.color.gray_deep_dark)
                )
                it.bgColor.applyBackgroundColor(tvScheduleLabel)
            }
        }
        model?.emblem3?.let {
            if (tvTrialLabel.visibility == View.VISIBLE) {
                tvTrialLabel.text = it.text
                ImageLoader.setTextColorOrDefault(
                    tvTrialLabel, it.color, ImageLoader.getColorFromRes(
                        context,
                        R.color.white
                    )
                )
                it.bgColor.applyBackgroundColor(tvTrialLabel)
            }
        }
        collection.addView(layout)
        return layout
    }

    /**
     * Tints the view's existing background drawable. The string must be a form Color.parseColor
     * accepts, such as #RRGGBB, because parseColor throws on anything else.
     */
    private fun String?.applyBackgroundColor(view: View) {
        if (isNotEmpty())
            ImageLoader.setDrawableColor(view.background, Color.parseColor(this))
    }

    private fun onLiveCardClick(
        model: UpcomingLiveModel?,
        position: Int,
        goLive: TextView,
        view: View?
    ) {
        try {
            val analyticsParams = HashMap<String, Any>().apply {
                model?.title?.let {
                    put("text", it)
                }
                model?.courseText?.let {
                    put("sub_text", it)
                }
            }
            // The page position and sectionIndex locate the card, and the CTA and its deeplink
            // describe the target. The map carries the title as text and the course text as
            // sub_text.
            AnalyticsTracker.trackCardClick(
                context,
                position,
                sectionIndex,
                "carousel_cards_with_text_4_card",
                model?.liveCard?.cta,
                model?.liveCard?.cta?.deeplink,
                null,
                null,
                source,
                analyticsParams
            )
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
        // Trial mode opens course details built from liveCourseListModel, with the course id and
        // name as paramOne and paramTwo; it opens nothing if that model is missing. A tap while
        // the button still reads view_course opens only the course page. Once bindCtaText has put
        // the CTA text on it, the CTA deeplink is also attached as PARAM_DEEPLINK_MODEL.
        if(isTrialMode){
            model?.liveCourseListModel?.let { kx.TrialLiveCourse.from(it) }?.let { courseModel ->
                val deeplinkModel = DeeplinkModel().apply {
                    screen = "COURSE_DETAILS"
                    paramOne = courseModel.courseId.toString()
                    paramTwo = courseModel.name
                }
                val intent = DeeplinkHandler.getIntent(context, deeplinkModel)
                if (goLive.text.toString() != context.getString(R.string.view_course))
                    model.liveCard?.cta?.deeplink?.let {
                        intent?.putExtra("PARAM_DEEPLINK_MODEL", it)
                    }
                context.startActivity(intent)
            }
        }else {
            // Outside trial mode, the tap opens the CTA deeplink directly, and does nothing when
            // there is none.
            model?.liveCard?.cta?.deeplink?.let {
                DeeplinkHandler.openDeeplink(
                    context, it,
                    null
                )
            }
        }
    }

    /**
     * Runs from the delayed timer. It sets the CTA text when present and always makes the view
     * visible, which turns the hidden button of a not-yet-started live into a join button at its
     * start.
     */
    private fun bindCtaText(model: UpcomingLiveModel?, view: TextView) {
        model?.liveCard?.cta?.let {
            view.text = it.text
        }
        view.visibility = View.VISIBLE
    }
}
