package app.constants

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formatting and matching of counts, amounts and texts shown in lists.
 */
object CountFormatter {

    /** True when the text contains the query, ignoring case; a null text never matches. */
    /** Epoch milliseconds in the given pattern. */
    @JvmStatic
    fun formatDate(millis: Long, pattern: String): String? = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

    @JvmStatic
    fun matchesQuery(text: String?, query: String): Boolean = text?.contains(query, ignoreCase = true) == true

    /** A count in short form: 950, 12.5K, 3.2M. */
    @JvmStatic
    fun formatCount(count: Long): String = when {
        count < 1000 -> count.toString()
        count < 1_000_000 -> shortForm(count / 1000.0, "K")
        else -> shortForm(count / 1_000_000.0, "M")
    }

    @JvmStatic
    fun format(count: Number): String = formatCount(count.toLong())

    private fun shortForm(value: Double, suffix: String): String =
        String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10).removeSuffix(".0") + suffix
    /** The name of a Constants.Weekday number (0 Sunday). */
    @JvmStatic
    fun formatDay(context: Context, day: Int): String =
        java.text.DateFormatSymbols.getInstance(context.resources.configuration.locale).weekdays[day + 1]

    /** Minutes after midnight as a clock time, e.g. 570 gives "09:30 AM". */
    @JvmStatic
    fun formatTime(minutes: Int): String =
        String.format(Locale.getDefault(), "%02d:%02d %s", (minutes / 60 + 11) % 12 + 1, minutes % 60, if (minutes < 720) "AM" else "PM")
    /** An instalment's amount with its tax: added when the fee excludes it (Constants.TaxMode). */
    @JvmStatic
    fun getAmountWithTax(amount: Double, taxType: Int, taxValue: Double): Double =
        if (taxType == Constants.TaxMode.FEES_EXCLUDING_TAX.value) amount + amount * taxValue / 100 else amount

    @JvmStatic
    fun calculateTotal(amount: Double, taxType: Int, taxValue: Double): Double = getAmountWithTax(amount, taxType, taxValue)

    /** "3 selected" for the batch filter. */
    @JvmStatic
    fun formatCount(context: android.content.Context, count: Int): String = context.getString(co.rios.vmkev.R.string.count_selected, count)

    @JvmStatic
    fun format(context: android.content.Context, count: Int): String = formatCount(context, count)

    /** Ids as a comma-separated query value; null for none. */
    @JvmStatic
    fun formatIds(ids: Collection<Int>?): String? = ids?.takeIf { it.isNotEmpty() }?.sorted()?.joinToString(",")
    /** The current time in UTC, in the given pattern. */
    @JvmStatic
    fun getCurrentTimeInUtc(pattern: String): String =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(Date())

    // Dates from the server's text.
    @JvmStatic
    fun parseDate(text: String, pattern: String): Date? = try {
        SimpleDateFormat(pattern, Locale.getDefault()).parse(text)
    } catch (e: java.text.ParseException) {
        null
    }

    /** The date of a text in the pattern; now when there is none or it doesn't parse. */
    @JvmStatic
    fun getDateInstanceFromIstString(text: String?, pattern: String): Date = try {
        SimpleDateFormat(pattern, Locale.getDefault()).parse(text ?: "") ?: Date()
    } catch (e: java.text.ParseException) {
        Date()
    }

    /** Whole minutes of a duration in seconds. */
    @JvmStatic
    fun getMinutes(seconds: Long): Long = seconds / 60

    @JvmStatic
    fun getSeconds(seconds: Long): Long = seconds

    /** A folder's tags as its row shows them: their names joined by commas. */
    @JvmStatic
    fun formatTags(tags: ArrayList<co.classplus.app.data.model.base.NameId>?): CharSequence = tags.orEmpty().mapNotNull { it.name }.joinToString(", ")


    /** The text with the insert put at the index. */
    @JvmStatic
    fun insertAt(text: String, insert: String, index: Int): String = StringBuilder(text).insert(index, insert).toString()

    /** "3 selected" for the batch and course lists of a profile tab's filter. */
    @JvmStatic
    fun formatBatchCount(context: Context, count: Int): String = formatCount(context, count)

    @JvmStatic
    fun formatCourseCount(context: Context, count: Int): String = formatCount(context, count)
}


