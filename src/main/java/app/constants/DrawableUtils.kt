package app.constants

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/** The app's drawables by id; resolveDrawable is the other name of getDrawable. */
object DrawableUtils {
    @JvmStatic
    fun getDrawable(drawableRes: Int, context: Context): Drawable? = ContextCompat.getDrawable(context, drawableRes)

    @JvmStatic
    fun resolveDrawable(drawableRes: Int, context: Context): Drawable? = getDrawable(drawableRes, context)
}
