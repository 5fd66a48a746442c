/*
 * Shows event cards in a horizontal carousel and gives each card a heading, an emblem, a footer
 * date line and a status label. onCreateViewHolder inflates the card layout, and onBindViewHolder
 * passes the model at each position to EventCardViewHolder.bind, which fills in the views. For the
 * "TIMESERIES" status type, bind calls buildEventStatus. That method parses the card's start and
 * end date and time strings with parseDateTime, checks them against the current time, and picks a
 * completed, ongoing, countdown or "on date" label. Card clicks send an analytics event and then
 * open the card's deeplink, and footer clicks open the footer's deeplink.
 */
package app.cards

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.wellenia.CardResponseModel
import co.rios.vmkev.R
import app.analytics.AnalyticsTracker
import app.constants.CountFormatter
import app.constants.DateUtils2
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.bgImage
import app.constants.color
import app.constants.loadImage
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

class EventCarouselAdapter(
    private val mContext: Context,
    private val items: ArrayList<CardResponseModel>?,
    private val screenName: String?,
    private val sectionIndex: Int
) : RecyclerView.Adapter<EventCarouselAdapter.EventCardViewHolder>() {

    /**
     * Matches a clock time with an hour from 0 to 12 (a leading zero is optional), two minute
     * digits from 00 to 59, then an optional space and an optional lowercase am/pm.
     */
    private val timePattern = Pattern.compile("^(?:1[0-2]|0?[0-9]):[0-5][0-9]\\s?(?:am|pm)?")
    private val emptyText = ""
    /**
     * Set at the start of each buildEventStatus run, and its branches read it with !!, so it must
     * be assigned before any of them compare against it.
     */
    private var now: Date? = null
    private var filterText: String? = null
    /**
     * Written by bind through setSelectedPosition with the holder's current position.
     */
    private var selectedPosition = 0  // Track selected position

    /**
     * A null items list counts as an empty carousel.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    // Builds the status label (countdown, ongoing, completed or start date) from the card's start and end date/time
    @Throws(ParseException::class)
    private fun buildEventStatus(model: CardResponseModel): String {
        // Stays empty when no branch below matches, so an unmatched case shows a blank status
        // instead of failing.
        var remainingTime = emptyText

        var calendarInstance: Calendar = Calendar.getInstance()
        var currentDate = calendarInstance.time

        // Get start and end date
        val startDate = model.startDate
        val endDate = model.endDate

        // Get start and end time
        val startTime = model.startTime
        val endTime = model.endTime

        val serverFormat = SimpleDateFormat(
            String.format(
                ClassplusApplication.context.getString(R.string.comma_separated_full_date_time),
                DateUtils2.STANDARD_DATE_FORMAT,
                DateUtils2.STANDARD_TIME_FORMAT
            ), Locale.getDefault()
        )

        val clientFormat = SimpleDateFormat(
            String.format(
                ClassplusApplication.context.getString(R.string.comma_separated_full_date_time),
                DateUtils2.STANDARD_DATE_FORMAT,
                DateUtils2.STANDARD_TIME_FORMAT
            ), Locale.getDefault()
        )

        // Start date and start time joined and parsed as one instant; this is null if either part
        // fails to parse.
        val eventStartDate = parseDateTime(startDate, startTime)

        if (currentDate.after(eventStartDate)) {
            println(" 1002 true after  ");
        } else if (currentDate.before(eventStartDate)) {
            println(" 1002 true before  ");
        } else {
            println(" 1002 same  ");
        }

        // Formats the current time with the date-time pattern and parses it back, so now keeps
        // only the fields that pattern holds, like the event times parsed by parseDateTime.
        now = clientFormat.parse(serverFormat.format(currentDate))

        var nowTimeDate = parseTimeOfDay(SimpleDateFormat(DateUtils2.STANDARD_TIME_FORMAT, Locale.getDefault()).format(Date()))

        val nowDate = Date()
        val nowDateOnly = CountFormatter.parseDate(SimpleDateFormat(DateUtils2.STANDARD_DATE_FORMAT, Locale.getDefault()).format(nowDate), DateUtils2.STANDARD_DATE_FORMAT)


        // With no start date there is nothing to measure against, so the label stays empty.
        if (startDate.isNullOrEmpty()) {
            remainingTime = emptyText
        } else {
            val eventStartDateOnly: Date = CountFormatter.getDateInstanceFromIstString(startDate, DateUtils2.STANDARD_DATE_FORMAT)
            // startDate is known to be non-empty here, so this branch runs only when the end date
            // is missing.
            if (startDate.isNullOrEmpty() || endDate.isNullOrEmpty()) {

                if (endTime.isNullOrEmpty() || startDate.isNullOrEmpty() || startTime.isNullOrEmpty()
                ) {
                    // Start-only events: completed once the start has passed, "on date" while the
                    // start day is still ahead, and a countdown on the start day before the start
                    // time.
                    if (endTime.isNullOrEmpty() && endDate.isNullOrEmpty()) {
                        if (now!!.time > parseDateTime(startDate, startTime)!!.time) {
                            remainingTime = ClassplusApplication.context.getString(R.string.event_completed)

                        } else if (now!!.before(eventStartDateOnly)) {
                            remainingTime =
                                String.format(
                                    ClassplusApplication.context.getString(R.string.on_date_formate),
                                    DateUtils2.convertDateFormat(startDate, DateUtils2.STANDARD_DATE_FORMAT,  DateUtils2.DATE_FORMAT )
                                )

                        } else if (isToday(eventStartDateOnly)) {
                            if (now!!.time < parseDateTime(startDate, startTime)!!.time) {
                                remainingTime = startTime?.let { formatStartCountdown(it) }.toString()
                            }

                        }
                    }
                } else {
                    // The end date is missing but both times are present, so the end is taken to
                    // fall on the start date, at endTime.
                    if (isToday(parseDateTime(startDate, startTime))) {
                        // Ongoing strictly between start and end. The else-if below gives a
                        // countdown when now is still before the end but not inside the window,
                        // which means at or before the start.
                        if (now!!.time > parseDateTime(startDate, startTime)!!.time && now!!.time < parseDateTime(startDate, endTime )!!.time) {
                            remainingTime = ClassplusApplication.context.getString(R.string.event_ongoing)
                        } else if (now!!.time - parseDateTime(startDate, endTime )!!.time < 0) {
                            remainingTime = formatStartCountdown(startTime)
                        }
                        // Checked last, so being past the end replaces any label set just above.
                        if (now!!.time > parseDateTime(startDate, endTime )!!.time) {
                            remainingTime = ClassplusApplication.context.getString(R.string.event_completed)
                        }
                    } else {
                        // Start not today: a future start shows the formatted start date, and a
                        // past start counts as completed.
                        if (now!!.before(parseDateTime(startDate, startTime))) {
                            remainingTime = String.format(
                                ClassplusApplication.context.getString(R.string.on_date_formate),
                                DateUtils2.convertDateFormat(startDate, DateUtils2.STANDARD_DATE_FORMAT,  DateUtils2.DATE_FORMAT)
                            )
                        } else if (now!!.after(parseDateTime(startDate, startTime))) {
                            remainingTime = ClassplusApplication.context.getString(R.string.event_completed)
                        }
                    }
                }


            } else {
                val endDateOnly =
                    CountFormatter.getDateInstanceFromIstString(endDate, DateUtils2.STANDARD_DATE_FORMAT)

                // Start and end are both today: ongoing between them, a countdown before the
                // start, and completed after the end, with completed overriding.
                if (isToday(parseDateTime(startDate, startTime)) && isToday(parseDateTime(endDate, endTime))) {
                    if (now!!.time > parseDateTime(startDate, startTime)!!.time && now!!.time < parseDateTime(endDate, endTime )!!.time) {
                        remainingTime = ClassplusApplication.context.getString(R.string.event_ongoing)
                    } else if (now!!.time < parseDateTime(startDate, startTime)!!.time) {
                        remainingTime = formatStartCountdown(startTime)
                    }
                    if (now!!.time > parseDateTime(endDate, endTime)!!.time) {
                        remainingTime = ClassplusApplication.context.getString(R.string.event_completed)
                    }

                } else {
                    // Starts today but ends on a later day. The countdown check can replace the
                    // ongoing label, and completed is set only when now is at or after the start
                    // and past the end.
                    if (isToday(parseDateTime(startDate, startTime))) {
                        if (now!!.time > parseDateTime(startDate, startTime)!!.time && now!!.time < parseDateTime(endDate, endTime )!!.time) {
                            remainingTime = ClassplusApplication.context.getString(R.string.event_ongoing)
                        }

                        if (now!!.time - parseDateTime(startDate, startTime)!!.time < 0) {
                            remainingTime = formatStartCountdown(startTime)

                        } else {
                            if (now!!.time > parseDateTime(endDate, endTime)!!.time) {
                                remainingTime = ClassplusApplication.context.getString(R.string.event_completed)

                            }

                        }
                    } else {
                        // Neither case is today. A future start shows its date, an ended event is
                        // completed, and an event that began on an earlier day and has not ended
                        // keeps an empty label.
                        if (now!!.time < parseDateTime(startDate, startTime)!!.time) {
                            remainingTime = String.format(
                                ClassplusApplication.context.getString(R.string.on_date_formate),
                                DateUtils2.convertDateFormat(startDate, DateUtils2.STANDARD_DATE_FORMAT,  DateUtils2.DATE_FORMAT)
                            )
                        } else if (now!!.time > parseDateTime(endDate, endTime)!!.time) {
                            remainingTime = ClassplusApplication.context.getString(R.string.event_completed)
                        }
                    }
                }
            }
        }
        return remainingTime
    }

    /**
     * A null date, for example from a failed parseDateTime, counts as not today. Otherwise the
     * check uses the device's current day and time zone.
     */
    fun isToday(date: Date?): Boolean {
        date?.let {
            return DateUtils.isToday(it.time)
        }
        return false
    }

    /**
     * Joins dateStr and timeStr with the same date-time template used to build the parser, so
     * input in the standard date and time formats parses back to one Date. Any failure, including
     * null parts, prints the stack trace and returns null.
     */
    fun parseDateTime(dateStr: String?, timeStr: String?): Date? {
        return try {
            val serverFormat = SimpleDateFormat(
                String.format(
                    ClassplusApplication.context.getString(R.string.comma_separated_full_date_time),
                    DateUtils2.STANDARD_DATE_FORMAT,
                    DateUtils2.STANDARD_TIME_FORMAT
                ), Locale.getDefault()
            )
            serverFormat.parse(
                String.format(
                    ClassplusApplication.context.getString(R.string.comma_separated_full_date_time),
                    dateStr,
                    timeStr
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }

    /**
     * Uses only times of day, so the date is ignored. For example, now 13:20 and start 15:45 gives
     * a diff of 2h25m, so hours is 2 and minutes is 25.
     */
    @Throws(ParseException::class)
    @SuppressLint("SimpleDateFormat")
    private fun formatStartCountdown(time: String?): String {

        val serverFormat = SimpleDateFormat(DateUtils2.STANDARD_TIME_FORMAT, Locale.getDefault())
        val currentTime =  serverFormat.format(Date());

        val nowTimeOfDay = SimpleDateFormat(DateUtils2.STANDARD_TIME_FORMAT, Locale.getDefault()).parse(currentTime)

        val startTimeOfDay = SimpleDateFormat(DateUtils2.STANDARD_TIME_FORMAT, Locale.getDefault()).parse(time)

        val nowMillis = nowTimeOfDay.time
        val startMillis = startTimeOfDay.time

        val diff = startMillis - nowMillis
        // A start time earlier than now is counted as the next day
        val actualDiff = if (diff < 0) {
            val endOfDay = SimpleDateFormat(DateUtils2.STANDARD_TIME_FORMAT, Locale.getDefault()).parse("24:00:00")
            val startOfDay = SimpleDateFormat(DateUtils2.STANDARD_TIME_FORMAT, Locale.getDefault()).parse("00:00:00")

            val endOfDayMillis = endOfDay.time
            val startOfDayMillis = startOfDay.time

            (endOfDayMillis - nowMillis) + (startMillis - startOfDayMillis)
        } else {
            diff
        }

        // The modulo keeps the hours in the range 0 to 23 and the minutes in the range 0 to 59 for
        // the event_start_time format.
        val hours = (actualDiff / (1000 * 60 * 60)) % 24
        val minutes = (actualDiff / (1000 * 60)) % 60

        return String.format(mContext.getString(R.string.event_start_time), hours, minutes)
    }

    /**
     * Parses a bare time of day with the standard time pattern and returns null on any parse
     * failure.
     */
    fun parseTimeOfDay(timeStr: String?): Date? {
        return try {
            SimpleDateFormat(DateUtils2.STANDARD_TIME_FORMAT, Locale.getDefault()).parse(timeStr)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    override fun onBindViewHolder(holder: EventCardViewHolder, position: Int) {
        // A null item at this position leaves the holder as it was.
        items?.get(position)?.let { item ->

            holder.bind(item)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventCardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_carousel_event, parent, false)
        return EventCardViewHolder(view)
    }

    inner class EventCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headingView: TextView = itemView.findViewById(R.id.tvHeading)
        val subHeadingView: TextView = itemView.findViewById(R.id.subHeading)
        val timeView: TextView = itemView.findViewById(R.id.tvTime)
        val statusView: TextView = itemView.findViewById(R.id.tvStatus)
        val emblemView: TextView = itemView.findViewById(R.id.tvEmblem)
        val footerIconView: ImageView = itemView.findViewById(R.id.imgFootericon)
        val threeDotsView: ImageView = itemView.findViewById(R.id.imgThreeDots)
        val dateLayout: LinearLayout = itemView.findViewById(R.id.ll_Date)
        val threeDotsLayout: LinearLayout = itemView.findViewById(R.id.ll_threedots)

        /**
         * Listeners are set once for each holder. Each handler reads absoluteAdapterPosition when
         * the click happens, so it acts on the item that is currently bound.
         */
        init {

            threeDotsView.setOnClickListener { view ->
                onThreeDotsClick(view)
            }

            dateLayout.setOnClickListener { view ->
                onFooterClick(view)
            }

            itemView.setOnClickListener { view ->
                onCardClick(view)
            }

        }

        /**
         * Does nothing unless the item, its footer and the footer's deeplink are all present.
         */
        private fun onFooterClick(view: View) {
            val selectedItem = items?.get(absoluteAdapterPosition)
            selectedItem?.let { model ->
                model.footer?.let { footer ->
                    footer.deeplink?.let {
                        DeeplinkHandler.handleDeeplink(mContext, it, null)
                    }
                }
            }
        }

        private fun onThreeDotsClick(view: View?) {
        }

        private fun onCardClick(view: View) {
            val model = items?.get(absoluteAdapterPosition);
            // Analytics runs in its own try block, so an exception while building or sending the
            // event is logged and navigation below still happens.
            try {
                val customMap:HashMap<String, Any> = HashMap<String, Any>()
                // Only non-null heading, sub-heading and text are put into the custom map, so
                // missing fields are left out instead of being sent as nulls.
                model?.let {

                    it.heading?.let { heading ->
                        customMap["heading"] = heading
                    }

                    it.subHeading?.let { subHeading ->
                        customMap["sub_heading"] = subHeading
                    }

                    it.text?.let { text ->
                        customMap["text"] = text
                    }

                }
                AnalyticsTracker.trackCardClick(mContext, absoluteAdapterPosition, sectionIndex, "carousel_events_card", null, model?.deeplink , null, model?.title, screenName, customMap)
            } catch (ex: Exception) {
                ErrorLogger.logException(ex)
            }

            // click action
            model?.deeplink?.let {
                DeeplinkHandler.handleDeeplink(mContext, it, null)
            }
        }

        fun bind(option: CardResponseModel) {

            setSelectedPosition(position)

            // A fresh drawable is tinted for each bind with the emblem's background colour, with
            // white as the fallback, before it is set on the emblem view.
            val bgShape: Drawable = ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_white_outline_gray_r17, mContext)
            bgShape.bgImage(emblemView, option.emblem?.bgColor, "#ffffff")
            emblemView.background = bgShape


            headingView.text = option.heading
            subHeadingView.text = option.subHeading

            // When footer1 is null or has neither epoch, the plain footer heading is shown instead
            // of a date range.
            if (option.footer1?.epoch1 == null && option.footer1?.epoch2 == null) {
                timeView.setText(option.footer?.heading);
            }
            else{
                bindDateRange(timeView, option.footer1?.txt, option.footer1?.epoch1, option.footer1?.epoch2)
            }

            footerIconView.loadImage(option.footer?.icon, R.drawable.ic_clock_time);

            // The menu area is shown only when threeDotMenu has at least one entry, and a null
            // menu counts as empty.
            threeDotsLayout.visibility = if ((option.threeDotMenu?.size ?: 0) > 0) View.VISIBLE else View.GONE

            // Emblem Data

            emblemView.text = option.emblem?.text;

            // Applies the emblem text colour, with white as the fallback.
            emblemView.color(option.emblem?.color, "#ffffff")


            // Status Data

            var statusViewText = getEmptyText();

            // "TEXT" shows statusText as given, "TIMESERIES" computes the label, and any other
            // type leaves the status empty.
            if(option.statusType.equals("TEXT")) {
                option.statusText?.let {
                    statusViewText = it
                }
            }
            else  if(option.statusType.equals("TIMESERIES")) {
                // A parse or null failure inside buildEventStatus is logged, and the status stays
                // empty instead of breaking the bind.
                try {
                    statusViewText = buildEventStatus(option)
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }

            statusView.setText(statusViewText)

        }



    }

    /**
     * Builds the text as txt, then the start date-time, then " - " and the end. For example, txt
     * "From ", epoch1 and epoch2 set gives "From <start> - <end>". A missing epoch1 leaves "From
     * - <end>", and a missing epoch2 drops the range end.
     */
    private fun bindDateRange(tvLabel: TextView, txt: String?, epoch1: Long?, epoch2: Long?) {
        var dateText = ""
        txt?.let { dateText += it }
        epoch1?.let { start ->
            val startD = String.format(
                tvLabel.context.getString(R.string.comma_separated_full_date_time),
                    DateUtils2.formatEpoch(start, DateUtils2.STANDARD_DATE_FORMAT),
                    DateUtils2.formatEpoch(start, DateUtils2.STANDARD_TIME_FORMAT))

            dateText += startD;
        }
        epoch2?.let { end ->
            val endD = String.format(
                tvLabel.context.getString(R.string.comma_separated_full_date_time),
                DateUtils2.formatEpoch(end, DateUtils2.STANDARD_DATE_FORMAT),
                DateUtils2.formatEpoch(end, DateUtils2.STANDARD_TIME_FORMAT))

            dateText += " - $endD"
        }



        tvLabel.text = dateText
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    /**
     * Only stores the text. Nothing here re-filters or refreshes the list.
     */
    fun setFilterText(text: String?) {
        this.filterText = text
    }

    /**
     * Returns the empty default that bind starts the status text from.
     */
    fun getEmptyText() : String {
        return  emptyText
    }

}
