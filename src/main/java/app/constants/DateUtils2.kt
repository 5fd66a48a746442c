package app.constants

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale


import java.text.ParseException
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

    /** A date with its time, as the screens show it. */
    const val DATE_TIME_FORMAT = "dd MMM yyyy, hh:mm a"

    /** The pattern of dates and times the app keeps while a form is filled in. */
    fun dateFormat(): String = "dd-MM-yyyy HH:mm"

    /** The instant in [dateFormat]. */
    fun formatMillis(millis: Long): String? = SimpleDateFormat(dateFormat(), Locale.ENGLISH).format(Date(millis))

    /** [value] read in [fromPattern] and written in [toPattern]; null when it doesn't parse. */
    fun convert(value: String?, fromPattern: String, toPattern: String): String? {
        if (value == null) return null
        return try {
            SimpleDateFormat(toPattern, Locale.ENGLISH).format(SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(value)!!)
        } catch (e: ParseException) {
            null
        }
    }

    // Times of day, the server's date and time patterns, and epochs in a pattern.
    const val TIME_FORMAT = "hh:mm a"
    const val STANDARD_DATE_FORMAT = "yyyy-MM-dd"

    /** The date of a profile tab's filter as sent to the server. */
    const val DATE_PATTERN = STANDARD_DATE_FORMAT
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

    // Live-class lists
    const val YYYY_MM_DD_TO_DD_MMM = "dd MMM"
    val dateFormat = "EEE, dd MMM"
    val timeFormat = "hh:mm a"

    /** Epoch milliseconds as a date and time, e.g. "05 Mar 2026, 09:10 AM". */
    @JvmStatic
    fun formatDateTime(millis: Long): String = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(Date(millis))

    @JvmStatic
    fun formatDate(input: String?, inPattern: String, outPattern: String): String = format(input, inPattern, outPattern)
}


