/*
 * startedAt holds the wall-clock time, in epoch milliseconds, at which the instance was created.
 */
package tracking

/** When the settings panel was opened. */
class SessionTracker {
    val startedAt = System.currentTimeMillis()
}
