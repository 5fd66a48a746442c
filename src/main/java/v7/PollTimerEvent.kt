/*
 * Each Tick carries both units, so observers need not convert milliseconds themselves.
 */
package v7

/** The countdown of a live poll: a tick with the time left (milliseconds and whole seconds), or its end. */
sealed class PollTimerEvent {
    class Tick(val timeRemaining: Long, val seconds: Long) : PollTimerEvent()
    object Finished : PollTimerEvent()
}
