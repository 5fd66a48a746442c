package utils

import app.constants.DateUtils2

/** Date texts from one pattern to another; the conversion is [DateUtils2.Converter]'s. */
object DateUtils {
    fun convertDate(date: String?, inPattern: String, outPattern: String): String = DateUtils2.Converter.convert(date, inPattern, outPattern)
}
