/*
 * Keeps each action in memory as source:userId, for example POLL:42, and also writes it to the
 * log.
 */
package w7

import android.util.Log

/** Records what a user did in a live class, by where it came from. */
class ActionTracker {
    enum class Source { POLL }

    val events = mutableListOf<String>()

    fun logEvent(source: Source, userId: Int) {
        events += "$source:$userId"
        Log.i("ActionTracker", "$source by $userId")
    }
}
