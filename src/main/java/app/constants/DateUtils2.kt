package app.constants

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Date patterns shared by the screens.
 */
object DateUtils2 {
    const val DATE_FORMAT = "dd MMM yyyy"

    /** The date and the time of day of a timestamp, as output patterns for [format]. */
    const val DATE_PART = DATE_FORMAT
    const val TIME_PART = "hh:mm a"

    /** A UTC timestamp in [inputPattern] shown in the device's zone as [outputPattern]; "" when it doesn't parse. */
    @JvmStatic
    fun format(dateTime: String?, inputPattern: String, outputPattern: String): String = try {
        val input = SimpleDateFormat(inputPattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        SimpleDateFormat(outputPattern, Locale.getDefault()).format(input.parse(dateTime ?: "")!!)
    } catch (e: ParseException) {
        ""
    }

    /** The output patterns of [convert]: the date part and the time part of a timestamp. */
    const val ZONE_FIRST = "dd MMM yyyy"
    const val ZONE_SECOND = "hh:mm a"

    /** A UTC timestamp in [inputPattern] shown in [outputPattern] in the device's time zone; null when it doesn't parse. */
    @JvmStatic
    fun convert(dateTime: String, inputPattern: String, outputPattern: String): String? = try {
        val input = java.text.SimpleDateFormat(inputPattern, java.util.Locale.ENGLISH).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
        java.text.SimpleDateFormat(outputPattern, java.util.Locale.getDefault()).format(input.parse(dateTime)!!)
    } catch (e: java.text.ParseException) {
        null
    }

    /** A date text in another pattern; the text itself when it doesn't parse. Read and written in UTC. */
    object Converter {
        @JvmStatic
        fun convert(date: String?, inPattern: String, outPattern: String): String {
            val zone = java.util.TimeZone.getTimeZone("UTC")
            return try {
                val input = java.text.SimpleDateFormat(inPattern, java.util.Locale.getDefault()).apply { timeZone = zone }
                java.text.SimpleDateFormat(outPattern, java.util.Locale.getDefault()).apply { timeZone = zone }
                    .format(input.parse(date ?: return "")!!)
            } catch (e: java.text.ParseException) {
                date ?: ""
            }
        }
    }

    object Companion {
        @JvmStatic
        fun changeDateFormat(date: String?, inPattern: String, outPattern: String) = Converter.convert(date, inPattern, outPattern)
    }
}
