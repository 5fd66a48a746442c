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

    // Home cards: dates from the server's text.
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
}
