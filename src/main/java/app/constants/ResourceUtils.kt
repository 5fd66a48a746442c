package app.constants

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/** The drawable of a resource id. */
fun getDrawableForId(resId: Int, context: Context): Drawable? = ContextCompat.getDrawable(context, resId)

/** Density-independent pixels in pixels. */
val Float.dp: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()
