/*
 * Holds string names of playback error kinds for analytics events.
 */
package app.analytics

/** The kinds of live-stream playback errors the analytics events name. */
object ExoErrorType {
    const val EXO_ERR_TYPE_AUDIO = "EXO_ERR_TYPE_AUDIO"
}
