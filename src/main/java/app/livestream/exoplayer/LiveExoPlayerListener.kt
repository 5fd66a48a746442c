/*
 * Callbacks from the stream player to the live-class screen, fed by PlayerEventListener and
 * AnalyticsEventListener.
 */
package app.livestream.exoplayer

import androidx.media3.common.PlaybackException

/** What the live-class screen hears from the stream player. */
interface LiveExoPlayerListener {
    fun onPlaybackStateChanged(state: Int)
    fun onPlayerError(error: PlaybackException)
    /**
     * A default no-op, so screens that ignore load starts need not override it.
     */
    fun onLoadStarted() = Unit
}
