package app.constants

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

    /** The current time in UTC, in the given pattern. */
    @JvmStatic
    fun getCurrentTimeInUtc(pattern: String): String =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(Date())
}
