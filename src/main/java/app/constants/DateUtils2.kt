package app.constants

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date patterns shared by the screens.
 */
object DateUtils2 {
    const val DATE_FORMAT = "dd MMM yyyy"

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
}
