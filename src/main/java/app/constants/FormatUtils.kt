package app.constants

import android.content.Context
import android.graphics.drawable.Drawable

/** The performance tab's names of [CountFormatter]'s filter counts. */
object FormatUtils {
    @JvmStatic
    fun getCoursesCountText(context: Context, count: Int): String = CountFormatter.formatCourseCount(context, count)

    @JvmStatic
    fun getBatchesCountText(context: Context, count: Int): String = CountFormatter.formatBatchCount(context, count)
}

/** The performance tab's names of [ErrorLogger]'s helpers. */
object CommonUtils {
    @JvmStatic
    fun logException(e: Exception) = ErrorLogger.logException(e)

    @JvmStatic
    fun getDrawable(resId: Int, context: Context?): Drawable? = ErrorLogger.getDrawable(resId, context)
}

/** The performance tab's name of [DateUtils2.DATE_PATTERN]. */
object DateTimeUtils {
    const val DATE_FORMAT = DateUtils2.DATE_PATTERN
}
