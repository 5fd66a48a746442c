/*
 * Adapts Player.Listener to LiveExoPlayerListener, forwarding the raw playback state and errors
 * unchanged.
 */
package app.livestream.exoplayer

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

/** Passes the player's state changes and errors to the screen. */
class PlayerEventListener(private val listener: LiveExoPlayerListener) : Player.Listener {
    /**
     * playbackState is the Player STATE_* integer, passed on as is.
     */
    override fun onPlaybackStateChanged(playbackState: Int) = listener.onPlaybackStateChanged(playbackState)

    override fun onPlayerError(error: PlaybackException) = listener.onPlayerError(error)
}
