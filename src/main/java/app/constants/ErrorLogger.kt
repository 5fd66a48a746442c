package app.constants

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import androidx.core.content.ContextCompat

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
    fun getDrawable(resId: Int, context: Context?): Drawable? = try {
        ContextCompat.getDrawable(context!!, resId)
    } catch (e: RuntimeException) {
        logException(e)
        null
    }
    @JvmStatic
    fun log(e: Throwable?) = logException(e)
    @JvmStatic
    fun log(e: Exception?) = logException(e)
    @JvmStatic
    fun logError(e: Exception?) = logException(e)
}

