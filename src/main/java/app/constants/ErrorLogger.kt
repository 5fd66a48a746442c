package app.constants

import android.util.Log

/**
 * Logs errors that the app catches and carries on from.
 */
object ErrorLogger {

    private const val TAG = "ErrorLogger"

    @JvmStatic
    fun logException(e: Throwable?) {
        Log.e(TAG, e?.message, e)
    }
}
