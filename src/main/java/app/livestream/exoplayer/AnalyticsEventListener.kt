/*
 * Forwards the player's load-start analytics events to a LiveExoPlayerListener so the live-class
 * screen learns when the stream begins loading.
 */
package app.livestream.exoplayer

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData

/** Tells the screen when the player starts loading the stream. */
@UnstableApi
class AnalyticsEventListener(private val listener: LiveExoPlayerListener) : AnalyticsListener {
    /**
     * Fires for every load the player starts, so the screen may hear this more than once per
     * stream. The event time, load info and media data are dropped.
     */
    override fun onLoadStarted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) =
        listener.onLoadStarted()
}
