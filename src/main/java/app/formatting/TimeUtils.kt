/*
 * Turns a count of seconds into a clock-style string. It shows hours only when there is at least
 * one.
 */
package app.formatting

/**
 * Formats durations for players and timers.
 */
object TimeUtils {

    /** 75.4 seconds gives "1:15"; an hour or more gives "1:00:05". */
    @JvmStatic
    fun formatSeconds(seconds: Float): String {
        // The fraction is cut off rather than rounded, so 59.9 gives "0:59". NaN becomes 0 and
        // gives "0:00". For 3605, hours is 1, minutes is 0 and secs is 5.
        val total = seconds.toLong()
        val hours = total / 3600
        val minutes = total % 3600 / 60
        val secs = total % 60
        return if (hours > 0) String.format("%d:%02d:%02d", hours, minutes, secs)
        else String.format("%d:%02d", minutes, secs)
    }
}
