package app.constants

import androidx.core.content.ContextCompat
import android.graphics.drawable.Drawable
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast

/**
 * Logs errors that the app catches and carries on from.
 */
object ErrorLogger {

    private const val TAG = "ErrorLogger"

    @JvmStatic
    fun logException(e: Throwable?) {
        Log.e(TAG, e?.message, e)
    }

    /** Opens a web page in the browser; without one the failure is logged. */
    @JvmStatic
    fun openUrl(context: Context, url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            logException(e)
        }
    }

    /** The app's drawable, or null (logged) when there is no context. */
    @JvmStatic
    @JvmName("getDrawableOrNull")
    fun getDrawable(resId: Int, context: Context?): Drawable? = try {
        ContextCompat.getDrawable(context!!, resId)
    } catch (e: RuntimeException) {
        logException(e)
        null
    }

    @JvmStatic
    fun log(e: Throwable?) = logException(e)

    // The other name of logException, and the app's drawables by id.
    @JvmStatic
    fun logError(e: Throwable?) = logException(e)

    @JvmStatic
    fun getDrawable(drawableRes: Int, context: Context): Drawable = ContextCompat.getDrawable(context, drawableRes)!!

    @JvmStatic
    fun getDrawableCompat(drawableRes: Int, context: Context): Drawable = getDrawable(drawableRes, context)

    // Live classes
    @JvmStatic
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** Sends the logged failures on: they go to the log at once, so nothing is pending. */
    @JvmStatic
    fun flush() = Unit

}

