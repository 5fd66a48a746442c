package app.constants

import android.util.Log

/** The app's debug log. */
object AppLogger {

    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun d(tag: String, message: String) = debug(tag, message)
}

fun logDebug(tag: String, message: String) = AppLogger.debug(tag, message)
