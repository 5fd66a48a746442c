package app.constants

/**
 * Date patterns shared by the screens.
 */
object DateUtils2 {
    const val DATE_FORMAT = "dd MMM yyyy"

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
