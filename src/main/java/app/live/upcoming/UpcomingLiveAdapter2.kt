/*
 * Shows upcoming live classes as cards in a RecyclerView and passes taps to a SheetLiveListener
 * supplied by the host. updateList fills the backing list, onCreateViewHolder inflates a row, and
 * bind fills that row. bind first works out which views are visible from the schedule time
 * compared with now, the faculty flag and the user type. It then styles labels from emblem data
 * only on the views it left visible, so the order of its steps matters. The click handlers read
 * the row's current adapter position from the shared list at tap time instead of holding on to the
 * bound model.
 */
package app.live.upcoming

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.videostore.overview.live.UpcomingLiveModel
import co.rios.vmkev.R
import compat.ContextCompatUtils
import app.constants.Constants
import app.constants.DateUtils2
import app.constants.ImageLoader
import app.extensions.dpToPx
import app.extensions.isNotEmpty
import app.extensions.isYes
import app.extensions.toVisibleOrGone
import java.util.Calendar

/**
 * userType is compared with the TUTOR role value to gate card taps and the course label, and
 * faculty switches both the edit rule and the assignee display.
 */
class UpcomingLiveAdapter2(
    private val sheetLiveListener: SheetLiveListener,
    private val userType: Int?,
    private val faculty: Boolean
) : RecyclerView.Adapter<UpcomingLiveAdapter2.UpcomingLiveViewHolder>() {

    /**
     * This list is shared by bind, every click handler and the previous-row date check, and only
     * updateList changes it.
     */
    private val upcomingLiveList = ArrayList<UpcomingLiveModel>(0)

    override fun getItemCount(): Int = upcomingLiveList.size

    /**
     * With clearExisting true the list is replaced, and with false the new items are appended.
     * Every row is rebound because each row's day header depends on the row before it.
     */
    fun updateList(clearExisting: Boolean, upcomingLiveModelList: ArrayList<UpcomingLiveModel>) {
        if (clearExisting) upcomingLiveList.clear()
        upcomingLiveList.addAll(upcomingLiveModelList)
        notifyDataSetChanged()
    }

    fun isFaculty(): Boolean {
        return faculty
    }

    fun getUserType(): Int? {
        return userType
    }

    /**
     * Formats a time in milliseconds into a date string that bind uses only to tell whether two
     * adjacent rows fall on the same day.
     */
    fun formatTime(milliseconds: Long): String {
        return DateUtils2.formatDate(milliseconds, DateUtils2.STANDARD_DATE_FORMAT)
    }

    override fun onBindViewHolder(holder: UpcomingLiveViewHolder, position: Int) {
        val liveClass = upcomingLiveList[position]
        holder.bind(liveClass)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpcomingLiveViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.listitem_bottom_sheet_upcoming_live_classes_new, parent, false
        )
        return UpcomingLiveViewHolder(view)
    }

    /**
     * An inner class, so it can read the adapter's list, userType and faculty. All child views are
     * looked up once per holder.
     */
    inner class UpcomingLiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val containerLayout: LinearLayout = itemView.findViewById(R.id.ll_upcoming_view)
        private val titleText: TextView = itemView.findViewById(R.id.tv_upcoming_live_title)
        private val sheetDateText: TextView = itemView.findViewById(R.id.tv_upcoming_live_sheet_date)
        private val dateText: TextView = itemView.findViewById(R.id.tv_upcoming_live_date)
        private val goLiveButton: TextView = itemView.findViewById(R.id.tv_upcoming_go_live)
        private val cardView: CardView = itemView.findViewById(R.id.card_upcoming)
        private val scheduleLabel: TextView = itemView.findViewById(R.id.tv_schedule_label)
        private val liveNowLayout: LinearLayout = itemView.findViewById(R.id.ll_live_now_label)
        private val liveNowLabel: TextView = itemView.findViewById(R.id.tv_live_now_label)
        private val liveNowPlayIcon: ImageView = itemView.findViewById(R.id.iv_live_now_play)
        private val trialLabel: TextView = itemView.findViewById(R.id.tv_trial_label)
        private val facultyNameText: TextView = itemView.findViewById(R.id.tv_faculty_name)
        private val dotIcon: ImageView = itemView.findViewById(R.id.iv_dot)
        private val inCourseLabel: TextView = itemView.findViewById(R.id.tv_in_course_label)
        private val menuIcon: ImageView = itemView.findViewById(R.id.iv_upcoming_menu)
        private val assigneeText: TextView = itemView.findViewById(R.id.tv_upcoming_assignee)

        /**
         * The listeners are set once per holder and resolve the item through
         * absoluteAdapterPosition when tapped, so a recycled row acts on its current item. Taps at
         * NO_POSITION, such as during removal, are ignored.
         */
        init {
            cardView.setOnClickListener {
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val liveClass = upcomingLiveList[absoluteAdapterPosition]
                // Only tutors can edit by tapping the card, and a trial class shows a toast
                // instead. Otherwise the edit path runs only while the go-live button is hidden,
                // as bind left it.
                if (userType == Constants.UserRole.TUTOR.value) {
                    if (liveClass.isTrial.isYes()) {
                        Toast.makeText(
                            itemView.context,
                            itemView.context.getString(R.string.trial_class_not_editable_msg),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (goLiveButton.visibility != View.VISIBLE) {
                        // Faculty rows check canEdit on the dot menu, and other rows check canEdit
                        // on metadata. A null source means no edit callback.
                        if (isFaculty()) {
                            if (liveClass.upcomingDotMenu != null && liveClass.upcomingDotMenu?.canEdit.isYes() == true) {
                                sheetLiveListener.onEditClick(liveClass, absoluteAdapterPosition)
                            }
                        } else {
                            val metadata = liveClass.metadata
                            if (metadata != null && metadata.canEdit.isYes() == true) {
                                sheetLiveListener.onEditClick(liveClass, absoluteAdapterPosition)
                            }
                        }
                    }
                }
            }
            goLiveButton.setOnClickListener {
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // The go-live button forwards the row's current item and position to onItemClick.
                sheetLiveListener.onItemClick(upcomingLiveList[absoluteAdapterPosition], absoluteAdapterPosition)
            }
        }

        fun bind(upcomingLiveModel: UpcomingLiveModel) {
            titleText.text = upcomingLiveModel.title
            inCourseLabel.text = upcomingLiveModel.courseText

            // Only non-faculty rows show the faculty name, which is taken from liveCard.text2.
            if (!isFaculty()) {
                facultyNameText.visibility = View.VISIBLE
                facultyNameText.text = upcomingLiveModel.liveCard?.text2
            }
            inCourseLabel.visibility = (userType == Constants.UserRole.TUTOR.value).toVisibleOrGone()
            // The dot separates the faculty name and the course label, so it is shown only when
            // both are visible.
            dotIcon.visibility = (facultyNameText.visibility == View.VISIBLE &&
                    inCourseLabel.visibility == View.VISIBLE).toVisibleOrGone()

            menuIcon.visibility = (upcomingLiveModel.upcomingDotMenu != null).toVisibleOrGone()
            // The listener is reassigned on every bind, but it still resolves the item by position
            // at tap time.
            menuIcon.setOnClickListener {
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                sheetLiveListener.onOpenMenu(menuIcon, upcomingLiveList[absoluteAdapterPosition], absoluteAdapterPosition)
            }


            // Everything that depends on time is skipped when scheduleTime is null.
            upcomingLiveModel.scheduleTime?.let { scheduleStartTime ->
                val currentTime = Calendar.getInstance().timeInMillis
                // start is the number of milliseconds until the class begins, and a value of zero
                // or below means it has started. edit falls back to 0 when maxEditTime is missing,
                // which still passes the edit >= 0 check.
                val start = scheduleStartTime - currentTime
                val edit = upcomingLiveModel.maxEditTime?.let { maxEditTime -> maxEditTime - currentTime } ?: 0L

                dateText.text = DateUtils2.formatDate(scheduleStartTime, DateUtils2.YYYY_MM_DD_TO_DD_MMM)
                // A recycled row starts with the date shown and the assignee hidden.
                dateText.visibility = View.VISIBLE
                assigneeText.visibility = View.GONE
                val currDate = formatTime(scheduleStartTime)
                // The first row, or a row whose previous row has no scheduleTime, gets an empty
                // prevDate and so always shows a day header.
                val prevDate: String = absoluteAdapterPosition.takeIf { it != 0 }
                    ?.let { prevIndex -> upcomingLiveList[prevIndex - 1].scheduleTime?.let { formatTime(it) } } ?: ""

                // For three rows where the first two share a day and the third falls on the next
                // day, the header shows on rows 0 and 2 only.
                sheetDateText.visibility = (prevDate.isEmpty() || prevDate != currDate).toVisibleOrGone()
                if (sheetDateText.visibility == View.VISIBLE) {
                    // The header is two lines: the day number above the abbreviated month name.
                    sheetDateText.text =
                        String.format("%s\n%s",
                            DateUtils2.formatDate(scheduleStartTime, "dd"),
                            DateUtils2.formatDate(scheduleStartTime, "MMM")
                        )

                    // Rows that start a day get a 24dp top gap, and the last row also gets 54dp
                    // below it. Rows that continue a day get no container margins and only an 8dp
                    // gap above the card.
                    val bottomMargin =
                        if (absoluteAdapterPosition == upcomingLiveList.size - 1) 54 else 0
                    setMargins(itemView, containerLayout, cardView, 24, 0, bottomMargin)

                } else {
                    setMargins(itemView, containerLayout, cardView, 0, 8, 0)
                }

                // A class that is still upcoming shows the schedule label. For example, a start of
                // -1000 (begun one second ago) shows the live-now label and the go-live button
                // instead.
                scheduleLabel.visibility = (start > 0).toVisibleOrGone()
                liveNowLayout.visibility = (start <= 0).toVisibleOrGone()
                goLiveButton.visibility = (start <= 0).toVisibleOrGone()
                trialLabel.visibility = upcomingLiveModel.isTrial.isYes().toVisibleOrGone()

                // For faculty on a class that has started, the assignee text replaces the date.
                // The menu stays only while the edit window is open and a dot menu exists.
                if (goLiveButton.visibility == View.VISIBLE && isFaculty()) {
                    assigneeText.visibility = View.VISIBLE
                    dateText.visibility = View.GONE
                    menuIcon.visibility = (edit >= 0 && upcomingLiveModel.upcomingDotMenu != null).toVisibleOrGone()

                    //Hide Go Live Button if not Assignee
                   if(!upcomingLiveModel.isAssignee.isYes()){
                        // Hiding the button here also makes the card-tap edit path reachable for a
                        // non-assignee.
                        goLiveButton.visibility = View.GONE
                    }
                }
            }

            // The clock icon is used as a 14dp placeholder while the remote icon loads, and it is
            // applied only when the date is showing.
            upcomingLiveModel.emblem?.let {
                if (dateText.visibility == View.VISIBLE) {
                    ImageLoader.loadRemoteImageWithPlaceholder(
                        dateText,
                        it.iconUrl,
                        ContextCompatUtils.getDrawable(itemView.context, R.drawable.ic_clock),
                        14.dpToPx(itemView.context)
                    )
                }
            }

            upcomingLiveModel.emblem1?.let {
                if (liveNowLayout.visibility == View.VISIBLE) {
                    liveNowLabel.text = it.text
                    // The emblem colour is applied, with white as the fallback passed to
                    // ImageLoader.
                    ImageLoader.setTextColor(liveNowLabel, it.color, ImageLoader.getColor(itemView.context, R.color.white))
                    applyBackgroundColor(it.bgColor, liveNowLayout)
                }
            }

            upcomingLiveModel.emblem2?.let {
                if (scheduleLabel.visibility == View.VISIBLE) {
                    scheduleLabel.text = it.text
                    ImageLoader.setTextColor(scheduleLabel, it.color, ImageLoader.getColor(itemView.context, R.color.gray_deep_dark))
                    applyBackgroundColor(it.bgColor, scheduleLabel)
                }
            }

            upcomingLiveModel.emblem3?.let {
                if (trialLabel.visibility == View.VISIBLE) {
                    trialLabel.text = it.text
                    ImageLoader.setTextColor(trialLabel, it.color, ImageLoader.getColor(itemView.context, R.color.white))
                    applyBackgroundColor(it.bgColor, trialLabel)
                }
            }

            // The go-live button takes its label from the live card's call-to-action text when one
            // is present.
            upcomingLiveModel.liveCard?.cta?.let {
                goLiveButton.text = it.text
            }

            // For faculty, emblem4 makes the assignee text visible again even if the time block
            // hid it, and styles it with black as the fallback colour and a user icon placeholder.
            upcomingLiveModel.emblem4?.let { emblem4 ->
                if (isFaculty()) {
                    assigneeText.visibility = View.VISIBLE
                    assigneeText.text = emblem4.text
                    ImageLoader.setTextColor(assigneeText, emblem4.color, ImageLoader.getColor(itemView.context, R.color.black))
                    ImageLoader.loadRemoteImageWithPlaceholder(
                        assigneeText,
                        emblem4.iconUrl,
                        ContextCompatUtils.getDrawable(itemView.context, R.drawable.ic_user_vector),
                        14.dpToPx(itemView.context)
                    )
                }
            }
        }

    }

    /**
     * The margin arguments are in dp and are converted to pixels. The container's params are cast
     * to RecyclerView.LayoutParams and the card's to LinearLayout.LayoutParams, and either cast
     * throws ClassCastException if the layout's parents differ.
     */
    private fun setMargins(itemView: View, llContainer: LinearLayout, cardView: CardView, containerTop: Int, cardTop: Int, containerBottom: Int) {
        var params: ViewGroup.MarginLayoutParams = llContainer.layoutParams as RecyclerView.LayoutParams
        params.setMargins(0, containerTop.dpToPx(itemView.context), 0, containerBottom.dpToPx(itemView.context))
        llContainer.layoutParams = params
        params = cardView.layoutParams as LinearLayout.LayoutParams
        params.setMargins(0, cardTop.dpToPx(itemView.context), 0, 0)
        cardView.layoutParams = params
    }

    /**
     * An empty bgColor leaves the background untouched. Otherwise the existing background drawable
     * is tinted, and Color.parseColor throws IllegalArgumentException on a string it cannot parse.
     */
    private fun applyBackgroundColor(bgColor: String, target: View) {
        if (bgColor.isNotEmpty()) ImageLoader.tintDrawable(target.background, Color.parseColor(bgColor))
    }

    /**
     * This is the host's callback contract: onItemClick for the go-live button, onEditClick for
     * card taps that pass the edit checks, and onOpenMenu with the menu icon as the anchor view.
     */
    interface SheetLiveListener {
        fun onItemClick(upcomingLiveModel: UpcomingLiveModel, position: Int)
        fun onEditClick(upcomingLiveModel: UpcomingLiveModel, position: Int)
        fun onOpenMenu(view: View, upcomingLiveModel: UpcomingLiveModel, position: Int)
    }
}
