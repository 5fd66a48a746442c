/*
 * Formats calendars for the test schedule form and compares picked times with the current time.
 * Formatting uses the default locale and each calendar's own time zone, with a 12-hour clock.
 */
package app.ui.testtiming

import co.classplus.app.ui.base.BasePresenter
import co.classplus.app.ui.base.MvpView
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The schedule step of a test: formats the picked dates and times and compares them with now.
 * The form has no step after scheduling, so its button always assigns the test.
 */
class TestTimingPresenter<V>(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
) : BasePresenter<MvpView>(dataManager, schedulerProvider, compositeDisposable) {

    /**
     * Always false.
     */
    fun isNextStepEnabled(): Boolean = false

    fun formatDate(calendar: Calendar): String = format("dd MMM yyyy", calendar)

    /**
     * 12-hour clock with an AM/PM marker: 14:05 gives 02:05 PM in an English locale.
     */
    fun formatTime(calendar: Calendar): String = format("hh:mm a", calendar)

    fun formatDateTime(calendar: Calendar): String = format("dd MMM yyyy, hh:mm a", calendar)

    fun formatDisplayDateTime(calendar: Calendar): String = formatDateTime(calendar)

    /** A yyyy-MM-dd date (the start of a longer timestamp) as the millis of its local midnight. */
    fun parseDate(date: String?): Long =
        date?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(it.take(10))?.time } ?: 0L

    fun isBeforeNow(calendar: Calendar): Boolean = calendar.timeInMillis < System.currentTimeMillis()

    fun isBefore(first: Calendar, second: Calendar): Boolean = first.before(second)

    /**
     * Works on a clone, so the caller's calendar is left unchanged. Seconds are zeroed but
     * milliseconds keep the original's value.
     */
    fun isTimeBeforeNow(date: Calendar, hourOfDay: Int, minute: Int): Boolean = isBeforeNow((date.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, hourOfDay)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
    })

    /**
     * A new formatter is built on each call, with its zone set to the calendar's so the text
     * matches the calendar's fields.
     */
    private fun format(pattern: String, calendar: Calendar) =
        SimpleDateFormat(pattern, Locale.getDefault()).apply { timeZone = calendar.timeZone }.format(calendar.time)
}
