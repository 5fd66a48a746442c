/*
 * Turns dp into pixels using the system display metrics and truncates the fraction, so at density
 * 1.5 one dp gives 1.5 and then 1 pixel.
 */
package app.constants

import android.content.res.Resources
import android.util.TypedValue

/**
 * Converts sizes with the display's density.
 */
object ScreenUtils {

    @JvmStatic
    fun dpToPx(dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics).toInt()
}
