/*
 * Parses with a fixed locale but formats with the device's own locale.
 */
package utils

import app.constants.DateUtils2

/** Date texts from one pattern to another; the conversion is [DateUtils2.Converter]'s. */
object DateUtils {
    fun convertDate(date: String?, inPattern: String, outPattern: String): String = DateUtils2.Converter.convert(date, inPattern, outPattern)

    /** The date written as [pattern], in the device's zone; null when it doesn't match. */
    fun parse(date: String?, pattern: String): java.util.Calendar? {
        // Parsing uses the US locale, so month and day names in the pattern are read in English on
        // any device; a null text or a parse failure returns null.
        val parsed = date?.let { runCatching { java.text.SimpleDateFormat(pattern, java.util.Locale.US).parse(it) }.getOrNull() } ?: return null
        return java.util.Calendar.getInstance().apply { time = parsed }
    }

    /**
     * Formatting uses the device locale; a null date gives an empty string.
     */
    fun format(date: java.util.Date?, pattern: String): String =
        date?.let { java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(it) }.orEmpty()
}
