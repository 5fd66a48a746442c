/*
 * Turns a timestamp string in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z' into display text through
 * DateUtils.convert. The output is either the date part alone or the date and time parts joined by
 * the comma_separated_full_date_time resource. A null input gives null.
 */
package app.batch.tests

import android.content.Context
import app.constants.DateUtils
import app.constants.DateUtils2
import co.rios.vmkev.R

/**
 * Formats one timestamp in DATE_PART and TIME_PART and joins them with the resource pattern.
 * Null input yields null.
 */
fun formatFullDateTime(dateTimeString: String?, context: Context): String? {
    return dateTimeString?.let {
        // This return inside let is a non-local return, so the formatted string leaves the
        // function directly.
        return String.format(
            context.getString(R.string.comma_separated_full_date_time),
            DateUtils.convert(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils2.DATE_PART),
            DateUtils.convert(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils2.TIME_PART)
        )
    }
}

/**
 * Gives only the DATE_PART conversion of the same input pattern.
 */
fun formatDate(dateTimeString: String?, context: Context): String? {
    return dateTimeString?.let { DateUtils.convert(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils2.DATE_PART) }
}

/**
 * Builds the same text as formatFullDateTime. The list row calls this variant.
 */
fun formatFullDateTimeAlt(dateTimeString: String?, context: Context): String? {
    return dateTimeString?.let {
        return String.format(
            context.getString(R.string.comma_separated_full_date_time),
            DateUtils.convert(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils2.DATE_PART),
            DateUtils.convert(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils2.TIME_PART)
        )
    }
}
