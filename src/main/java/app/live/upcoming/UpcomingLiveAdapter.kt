/*
 * A ViewPager adapter that inflates one card page for each UpcomingLiveModel and binds it to
 * either a trial-style or an upcoming-style set of views, chosen by userRole and scheduleOnly.
 * Clicks on the page go to UpcomingLiveListener. Coroutines launched in lifeCycleScope switch a
 * card to its live state when its start time arrives, and redraw the pager once the edit window
 * closes. Each page's jobs are kept in pageJobs under its view and cancelled in destroyItem.
 * updateList replaces or appends the data, and because getItemPosition returns POSITION_NONE,
 * every notifyDataSetChanged rebuilds all pages from the current list.
 */
package app.live.upcoming

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import app.constants.DateUtils2
import app.constants.ErrorLogger
import app.constants.ImageLoader
import app.constants.Constants.UserRole
import app.extensions.dpToPx
import app.extensions.isNotEmpty
import app.extensions.isYes
import app.extensions.toVisibleOrGone
import co.classplus.app.data.model.videostore.overview.live.UpcomingLiveModel
import co.rios.vmkev.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Calendar

class UpcomingLiveAdapter(
    private val context: Context,
    private var upcomingListLiveListener: UpcomingLiveListener,
    private var userRole: Int?,
    private var hasEditRights: Boolean,
    private var lifeCycleScope: CoroutineScope
) : PagerAdapter() {

    /**
     * Pages are indexed into this list by position; updateList clears it when refreshing and
     * otherwise appends to it.
     */
    private var upcomingLiveListModelList = ArrayList<UpcomingLiveModel>(0)
    /**
     * Keyed by the page view that instantiateItem returns, so destroyItem can cancel that page's
     * timers before their delayed bodies touch views that are no longer shown.
     */
    private val pageJobs = HashMap<View, MutableList<Job>>()
    /**
     * When true, students also get the upcoming layout instead of the trial layout, and the
     * edit-window job hides the menu; updateList sets it.
     */
    var scheduleOnly = false
    override fun getCount(): Int {
        return upcomingLiveListModelList.size
    }

    /**
     * Returning POSITION_NONE makes the pager destroy and re-create every page on
     * notifyDataSetChanged, so each page rebinds from the list and drops its old jobs through
     * destroyItem.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        // The view is also the map key, so removing it here both stops and forgets that page's
        // jobs.
        pageJobs.remove(view)?.forEach { it.cancel() }
        collection.removeView(view as View)
    }

    /**
     * The order of steps matters: the schedule block sets label visibility, and the emblem blocks
     * further down style a label only if it is visible by then.
     */
    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val layout =
            inflater.inflate(
                R.layout.listitem_upcoming_live_classes_new,
                collection,
                false
            )
        val tvTitle = layout.findViewById<TextView>(R.id.tv_upcoming_live_title)
        val llOverviewCard =
            layout.findViewById<ConstraintLayout>(R.id.ll_upcoming_overview)
        val tvScheduledLabel = layout.findViewById<TextView>(R.id.tv_schedule_label)
        val llLiveNowLabel = layout.findViewById<LinearLayout>(R.id.ll_live_now_label)
        val tvLiveNowLabel = layout.findViewById<TextView>(R.id.tv_live_now_label)
        val ivLiveNowPlay = layout.findViewById<ImageView>(R.id.iv_live_now_play)
        val ivBgImage = layout.findViewById<ImageView>(R.id.iv_back_image)
        val tvTrialLabel = layout.findViewById<TextView>(R.id.tv_trial_label)
        val tvFaculty = layout.findViewById<TextView>(R.id.tv_faculty_name)
        val ivDot = layout.findViewById<ImageView>(R.id.iv_dot)
        val tvCourse = layout.findViewById<TextView>(R.id.tv_in_course_label)
        val tvAssignee = layout.findViewById<TextView>(R.id.tv_upcoming_assignee)
        val llJointDate = layout.findViewById<LinearLayout>(R.id.ll_date_join_trial)
        val llJointDateUpcoming = layout.findViewById<LinearLayout>(R.id.ll_date_join_upcoming)
        val ivMenu = layout.findViewById<ImageView>(R.id.iv_upcoming_menu)
        // The model is read once here, but the click listeners below look up the list by position
        // at click time, so they act on whatever model holds that position then.
        val upcomingLiveModel = upcomingLiveListModelList[position]

        val tvLiveClassDate: TextView
        val tvGoLiveNow: TextView
        // The layout holds two date and go-live view pairs, and only the pair chosen here is
        // filled and wired.
        if (userRole == UserRole.STUDENT.value && !scheduleOnly) {
            tvLiveClassDate = layout.findViewById(R.id.tv_trial_live_date)
            tvGoLiveNow = layout.findViewById(R.id.tv_trial_go_live)

            ImageLoader.loadImage(
                ivBgImage,
                upcomingLiveModel.bgImageModel?.imgUrl,
                ContextCompat.getDrawable(
                    context,
                    R.drawable.splash_background
                )
            )

            // The background colour is applied only when the model gives a non-empty value;
            // otherwise the layout's own colour stays.
            if (upcomingLiveModel.bgImageModel?.bgColor.isNotEmpty()) {
                ImageLoader.setBackgroundColorOrDefault(
                    llJointDate,
                    upcomingLiveModel.bgImageModel?.bgColor,
                    ImageLoader.getColor(context, R.color.white)
                )
            }
        } else {
            tvLiveClassDate = layout.findViewById(R.id.tv_upcoming_live_date)
            tvGoLiveNow = layout.findViewById(R.id.tv_upcoming_go_live)
        }

        val shouldShowTrialView = userRole == UserRole.STUDENT.value && !scheduleOnly
        llJointDate.visibility = shouldShowTrialView.toVisibleOrGone()
        ivBgImage.visibility = shouldShowTrialView.toVisibleOrGone()

        llJointDateUpcoming.visibility = shouldShowTrialView.not().toVisibleOrGone()

        ivMenu.setOnClickListener {
            upcomingListLiveListener.onMenuClicked(upcomingLiveListModelList[position], position)
        }

        tvGoLiveNow.setOnClickListener {
            upcomingListLiveListener.onGoLiveClicked(upcomingLiveListModelList[position], position)
        }

        // The card click acts only while the scheduled label is visible, meaning the class has not
        // started. Tutors see a toast for trial classes; editors also need
        // upcomingDotMenu.canEdit; others need metadata.canEdit. Non-tutors see the deeplink's
        // paramThree text if there is one.
        llOverviewCard.setOnClickListener {
            if (tvScheduledLabel.visibility == View.VISIBLE) {
                if (userRole == UserRole.TUTOR.value) {
                    if (upcomingLiveListModelList[position].isTrial.isYes()) {
                        Toast.makeText(context, context.getString(R.string.trial_class_not_editable_msg), Toast.LENGTH_SHORT).show()
                    } else {
                        if (hasEditRights) {
                            if (upcomingLiveModel.upcomingDotMenu?.canEdit.isYes()) {
                                upcomingListLiveListener.onEditClicked(
                                    upcomingLiveListModelList[position], position
                                )
                            } else {
                                Toast.makeText(context, context.getString(R.string.live_class_no_edit_permission), Toast.LENGTH_SHORT).show()
                            }
                        } else if (upcomingLiveListModelList[position].metadata?.canEdit?.isYes() == true) {
                            upcomingListLiveListener.onEditClicked(upcomingLiveListModelList[position], position)
                        }
                    }
                } else {
                    upcomingLiveListModelList[position].liveCard?.cta?.deeplink?.paramThree?.let { message ->
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        tvTitle.text = upcomingLiveModel.title
        tvCourse.text = upcomingLiveModel.courseText
        tvFaculty.text = upcomingLiveModel.liveCard?.text2
        // Faculty is shown only to students and course only to tutors, and the dot between them
        // shows only when both are visible.
        tvFaculty.visibility =
                (userRole == UserRole.STUDENT.value).toVisibleOrGone()

        tvCourse.visibility = (userRole == UserRole.TUTOR.value).toVisibleOrGone()

        val shouldShowDot = tvFaculty.visibility == View.VISIBLE && tvCourse.visibility == View.VISIBLE
        ivDot.visibility = shouldShowDot.toVisibleOrGone()

        // The go-live label keeps the layout's text unless the card has a CTA.
        if (upcomingLiveModel.liveCard?.cta != null) {
            tvGoLiveNow.text = upcomingLiveModel.liveCard?.cta?.text
        }
        // scheduleTime is compared with Calendar millis, so it is read as epoch milliseconds.
        // Example: a class 10 minutes ahead gives diffTime 600000, which shows the scheduled label
        // and hides the live label and the go-live button.
        upcomingLiveModel.scheduleTime?.let {
            val date = String.format(
                    context.getString(R.string.comma_separated_full_date_time),
                DateUtils2.formatDate(it, DateUtils2.dateFormat),
                DateUtils2.formatDate(it, DateUtils2.timeFormat)
            )
            tvLiveClassDate.text = date
            val currentTime = Calendar.getInstance().timeInMillis
            var diffTime = it - currentTime
            // This is 0 when maxEditTime is null, and then the edit-window job below does nothing.
            val editDiffTime = upcomingLiveModel.maxEditTime?.minus(currentTime) ?: 0L
            if (!shouldShowTrialView) {
                tvScheduledLabel.visibility = (diffTime > 0).toVisibleOrGone()
                tvTrialLabel.visibility = upcomingLiveModel.isTrial.isYes().toVisibleOrGone()
            }


            llLiveNowLabel.visibility = (diffTime <= 0).toVisibleOrGone()
            tvGoLiveNow.visibility = (diffTime <= 0).toVisibleOrGone()
            // Editors see go-live only if they are the assignee, and when they do, the assignee
            // line takes the place of the date.
            if (hasEditRights && tvGoLiveNow.visibility == View.VISIBLE && !upcomingLiveModel.isAssignee.isYes()) {
                tvGoLiveNow.visibility = View.GONE
            }
            if (tvGoLiveNow.visibility == View.VISIBLE && hasEditRights) {
                tvAssignee.visibility = View.VISIBLE
                tvLiveClassDate.visibility = View.GONE
            }

            if (userRole != UserRole.GUEST.value) {
                try {
                    // A class that has already started gets a 1 ms delay so the live-state job
                    // runs at once. For example, a start 5 minutes ago gives -300000, which
                    // becomes 1.
                    if (diffTime <= 0) diffTime = 1
                    // 30 * 60 * 1000 is 1800000 ms, or 30 minutes. Classes further out get no
                    // timer and change state only when their page is rebuilt.
                    if (diffTime < 30 * 60 * 1000) {
                        // switch the card to its live state once the class starts
                        pageJobs.getOrPut(layout) { mutableListOf() } += lifeCycleScope.launch {
                            delay(diffTime)
                            diffTime = 0
                            tvGoLiveNow.visibility = View.VISIBLE
                            llLiveNowLabel.visibility = View.VISIBLE
                            tvScheduledLabel.visibility = View.GONE
                            if (hasEditRights && tvGoLiveNow.visibility == View.VISIBLE && !upcomingLiveModel.isAssignee.isYes()) tvGoLiveNow.visibility =
                                View.GONE
                            if (tvGoLiveNow.visibility == View.VISIBLE && hasEditRights) {
                                tvAssignee.visibility = View.VISIBLE
                                tvLiveClassDate.visibility = View.GONE
                            }
                        }
                    }
                    // refresh the menu once the edit window has passed
                    pageJobs.getOrPut(layout) { mutableListOf() } += lifeCycleScope.launch {
                        if (editDiffTime > 0) {
                            delay(editDiffTime)
                            ivMenu.visibility =
                                when {
                                    scheduleOnly -> false
                                    hasEditRights -> tvGoLiveNow.visibility == View.GONE
                                    else -> false
                                }.toVisibleOrGone()
                            this@UpcomingLiveAdapter.notifyDataSetChanged()
                        }
                    }
                } catch (ex: Exception) {
                    ErrorLogger.logError(ex)
                }
            }
        }
        // This runs before any launched job resumes, so on first bind the menu depends only on
        // whether a dot menu exists.
        ivMenu.visibility = (upcomingLiveModel.upcomingDotMenu != null).toVisibleOrGone()
        // The emblem icon is drawn on the date text at 14 dp, with the clock drawable as the
        // placeholder.
        upcomingLiveModel.emblem?.let {
            ImageLoader.loadIcon(
                tvLiveClassDate,
                it.iconUrl,
                ContextCompat.getDrawable(context, R.drawable.ic_clock),
                dpToPx(14, context)
            )
        }
        // Emblems 1 to 3 restyle their label only if it is visible now; a label that a job makes
        // visible later keeps the layout's text and colours.
        upcomingLiveModel.emblem1?.let {
            if (llLiveNowLabel.visibility == View.VISIBLE) {
                tvLiveNowLabel.text = it.text
                ImageLoader.setTextColor(
                    tvLiveNowLabel,
                    it.color,
                    ImageLoader.getColor(context, R.color.white)
                )
                applyBackgroundColor(it.bgColor, llLiveNowLabel)
            }
        }
        upcomingLiveModel.emblem2?.let {
            if (tvScheduledLabel.visibility == View.VISIBLE) {
                tvScheduledLabel.text = it.text
                ImageLoader.setTextColor(
                    tvScheduledLabel,
                    it.color, ImageLoader.getColor(context, R.color.gray_deep_dark)
                )
                applyBackgroundColor(it.bgColor, tvScheduledLabel)
            }
        }
        upcomingLiveModel.emblem3?.let {
            if (tvTrialLabel.visibility == View.VISIBLE) {
                tvTrialLabel.text = it.text
                ImageLoader.setTextColor(
                    tvTrialLabel,
                    it.color, ImageLoader.getColor(context, R.color.white)
                )
                applyBackgroundColor(it.bgColor, tvTrialLabel)
            }
        }
        // For editors, emblem4 makes the assignee line visible whatever the schedule logic
        // decided.
        upcomingLiveModel.emblem4?.let {
            if (hasEditRights) {
                tvAssignee.visibility = View.VISIBLE
                tvAssignee.text = it.text
                ImageLoader.setTextColor(
                    tvAssignee,
                    it.color, ImageLoader.getColor(context, R.color.black)
                )
                ImageLoader.loadIcon(
                    tvAssignee,
                    it.iconUrl,
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_user_vector
                    ),
                    dpToPx(14, context)
                )
            }
        }
        // The same view is returned as the page key, which isViewFromObject compares against and
        // destroyItem receives.
        collection.addView(layout)
        return layout
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as text
     * without a leading # in hex form; the parsed colour tints the view's existing background
     * drawable.
     */
    private fun applyBackgroundColor(colorValue: String?, view: View) {
        if (colorValue.isNotEmpty()) {
            val color = Color.parseColor(colorValue)
            val bgDrawable = view.background
            ImageLoader.tintDrawable(bgDrawable, color)
        }
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * isRefreshed true replaces the list, and false appends the new models after the current ones.
     * Either way scheduleOnly is updated first, and all pages are then rebuilt with it.
     */
    fun updateList(
        isRefreshed: Boolean,
        scheduleOnly: Boolean,
        upcomingLiveModelList: ArrayList<UpcomingLiveModel>
    ) {
        this.scheduleOnly = scheduleOnly
        if (isRefreshed) {
            this.upcomingLiveListModelList.clear()
        }
        this.upcomingLiveListModelList.addAll(upcomingLiveModelList)
        notifyDataSetChanged()
    }



    /**
     * Each callback receives the model and its pager position at the moment of the click.
     */
    interface UpcomingLiveListener {
        fun onMenuClicked(model: UpcomingLiveModel, position: Int)
        fun onGoLiveClicked(model: UpcomingLiveModel, position: Int)
        fun onEditClicked(model: UpcomingLiveModel, position: Int)
    }

    /**
     * Exposes the edit-rights flag passed to the constructor, since the property itself is
     * private.
     */
    fun getHasEditRights(): Boolean {
        return hasEditRights
    }
}
