/*
 * Reads the device wall clock, so its values jump when the device time is changed.
 */
package timing

/** The current time, in epoch milliseconds. */
object TimeProvider {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
