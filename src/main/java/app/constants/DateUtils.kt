package app.constants

/**
 * Timestamps from the server shown in the device's time zone.
 */
object DateUtils {

    /** A UTC timestamp in [inputPattern] shown in [outputPattern] in the device's time zone; null when it doesn't parse. */
    @JvmStatic
    fun convert(dateTime: String, inputPattern: String, outputPattern: String): String? = try {
        val input = java.text.SimpleDateFormat(inputPattern, java.util.Locale.ENGLISH).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
        java.text.SimpleDateFormat(outputPattern, java.util.Locale.getDefault()).format(input.parse(dateTime)!!)
    } catch (e: java.text.ParseException) {
        null
    }
}
