package app.constants

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date patterns shared by the screens.
 */
object DateUtils2 {
    const val DATE_FORMAT = "dd MMM yyyy"

    // Live-class lists (issue 19)
    const val FORMAT_3 = "yyyy-MM-dd"
    const val YYYY_MM_DD_TO_DD_MMM = "dd MMM"
    val dateFormat = "EEE, dd MMM"
    val timeFormat = "hh:mm a"

    /** The time in milliseconds in the pattern, in the device's time zone. */
    @JvmStatic
    fun formatDate(timeMs: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timeMs))
}
