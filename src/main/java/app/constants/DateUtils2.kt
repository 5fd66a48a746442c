package app.constants

import java.util.Locale
import java.util.Date
import java.text.SimpleDateFormat

/**
 * Date patterns shared by the screens.
 */
object DateUtils2 {
    const val DATE_FORMAT = "dd MMM yyyy"

    // Home cards: times of day, the server's date and time patterns, and epochs in a pattern.
    const val TIME_FORMAT = "hh:mm a"
    const val STANDARD_DATE_FORMAT = "yyyy-MM-dd"
    const val STANDARD_TIME_FORMAT = "HH:mm:ss"

    fun formatDate(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    fun formatEpoch(millis: Long, pattern: String): String = formatDate(millis, pattern)
    fun formatTime(millis: Long, pattern: String): String = formatDate(millis, pattern)
    fun formatTimestamp(millis: Long, pattern: String): String = formatDate(millis, pattern)

    /** The date text in another pattern; the text itself when it doesn't parse. */
    fun convertDateFormat(date: String?, from: String, to: String): String? = try {
        date?.let { SimpleDateFormat(to, Locale.getDefault()).format(SimpleDateFormat(from, Locale.getDefault()).parse(it)!!) }
    } catch (e: java.text.ParseException) {
        date
    }
}
