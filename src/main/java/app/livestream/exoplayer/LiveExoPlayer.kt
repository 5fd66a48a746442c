/*
 * Wraps one ExoPlayer for a live class stream. initPlayer builds the player with a byte-capped
 * load control and passes this object in as its media source factory. preparePlayer builds an HLS
 * or DASH source from a URL and starts playback, and the remaining methods forward seeks, play
 * state and queries to that player. The player and track selector are lateinit, so methods that
 * touch them need initPlayer to have run first; seekAndPreparePlayer and
 * buildtrackSelectorParameters check and do nothing otherwise. reportError and reportAudioError
 * turn failures into an optional toast, a "live_error" analytics event and a logged exception.
 */
package app.livestream.exoplayer

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.Clock
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.BaseMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultAllocator
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import app.analytics.AnalyticsTracker
import app.analytics.ExoErrorType
import app.constants.AppLogger
import app.constants.ErrorLogger
import co.rios.vmkev.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import trackselection.TrackSelectionFactory

/**
 * Passed to ExoPlayer.Builder as the media source factory, so MediaItems the player resolves
 * itself go through createMediaSource below, while preparePlayer builds HLS or DASH sources
 * directly and hands them over with setMediaSource.
 */
class LiveExoPlayer(private val context: Context) :
        MediaSource.Factory, Player.Listener {

    /**
     * Replaced by each initPlayer call; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var simpleExoplayer: ExoPlayer

    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    private lateinit var trackSelector: DefaultTrackSelector
    /**
     * Built on first use and shared by the HLS, DASH and createMediaSource paths;
     * DefaultDataSourceFactory sends http(s) URIs to the DefaultHttpDataSource factory and handles
     * file, asset and content URIs itself, with no transfer listener attached.
     */
    val dataSourceFactory: DataSource.Factory by lazy {
        DefaultDataSourceFactory(context, null, DefaultHttpDataSource.Factory())
    }
    /**
     * Any value other than "HLS" makes preparePlayer build a DASH source.
     */
    private var streamType: String = "HLS"
    /**
     * Can be called more than once: an earlier player is released before the new one replaces it,
     * although trackSelector is replaced before that check.
     */
    fun initPlayer() {

        val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
        // Track selector and load control
        trackSelector = DefaultTrackSelector(context, TrackSelectionFactory())

        // Load control with a fixed target buffer size
        val loadControl = DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(/* trimOnReset= */ true, /* individualAllocationSize= */ C.DEFAULT_BUFFER_SEGMENT_SIZE))
            .setTargetBufferBytes(30_000_000)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
        // Releasing the previous instance frees its decoders and loads, which would otherwise stay
        // held once the field points at the new player.
        if (::simpleExoplayer.isInitialized) {
            AppLogger.warn("LiveSessionActivity", "Exo Player was already init releasing it")
            simpleExoplayer.release()
        }
        // Build the player
        val renderersFactory = DefaultRenderersFactory(context)
        val analyticsCollector = DefaultAnalyticsCollector(Clock.DEFAULT)
        // Positional Builder arguments are renderers, this as media source factory, track
        // selector, the load control that targets 30,000,000 buffered bytes while letting time
        // thresholds take priority, bandwidth meter and analytics collector. Seek back and forward
        // move 10,000 ms, so seekBack at 25 s lands at 15 s.
        simpleExoplayer = ExoPlayer.Builder(context, renderersFactory, this, trackSelector, loadControl, bandwidthMeter, analyticsCollector)
                .setSeekBackIncrementMs(10_000L)
                .setSeekForwardIncrementMs(10_000L)
                .build()
        // EXACT lands on the requested position instead of snapping to a nearby sync frame, at the
        // cost of decoding from the preceding keyframe.
        simpleExoplayer.setSeekParameters(SeekParameters.EXACT)

    }

    /**
     * Needs initPlayer first. The order is setMediaSource, then prepare, then playWhenReady, so
     * playback begins as soon as enough is buffered.
     */
    fun preparePlayer(videoUrl: String) {
        AppLogger.debug("LiveSessionActivity", "preparePlayer: videoUrl: $videoUrl")
        val uri = Uri.parse(videoUrl)
        val mediaSource: BaseMediaSource = if (streamType == "HLS") {
            buildHlsMediaSource(uri)
        } else {
            buildDashMediaSource(uri)
        }

        // Prepare the player with the videoUrl
        simpleExoplayer.setMediaSource(mediaSource)
        simpleExoplayer.prepare()
        simpleExoplayer.playWhenReady = true
    }

    /**
     * A clipping start of 0 keeps the item from its beginning. Chunkless preparation lets the
     * source prepare from playlist attributes without first downloading segments.
     */
    fun buildHlsMediaSource(uri: Uri): HlsMediaSource {
        AppLogger.debug("LiveSessionActivity", "buildHLSMediaSource: ")
        val mediaItem = MediaItem.Builder()
                .setUri(uri)
                .setClippingConfiguration(MediaItem.ClippingConfiguration.Builder().setStartPositionMs(0).build()) // Start position for the clip
                .build()
        return HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true)
            .createMediaSource(mediaItem)
    }

    fun buildDashMediaSource(uri: Uri): DashMediaSource {
        AppLogger.debug("LiveSessionActivity", "buildDashMediaSource: ")
        val mediaItem: MediaItem = MediaItem.Builder()
            .setUri(uri)
            .setClippingConfiguration(MediaItem.ClippingConfiguration.Builder().setStartPositionMs(0).build()) // Clipping start for the mediaItem
            .build()
        return DashMediaSource.Factory(dataSourceFactory)
            .createMediaSource(mediaItem)
    }

    // Forwards player and analytics events to the listener
    fun addPlayerListener(liveExoPlayerListener: LiveExoPlayerListener) {
        // Each call adds a new pair of wrappers around the listener, so calling it twice delivers
        // every event twice.
        simpleExoplayer.addListener(PlayerEventListener(liveExoPlayerListener))
        simpleExoplayer.addAnalyticsListener(AnalyticsEventListener(liveExoPlayerListener))
    }

    fun seekAndPreparePlayer(
        lifecycleScope: CoroutineScope,
        isEventVideo: Boolean,
        classIsEnded: Boolean,
    ) {
        // Returns quietly when initPlayer has not run.
        if (!::simpleExoplayer.isInitialized) return
        // Work is posted to the main dispatcher so the player is touched on the main thread.
        lifecycleScope.launch(Dispatchers.Main) {
            val player = simpleExoplayer
            if (isEventVideo) {
                // For an event video, an ended class stays at its current position; otherwise
                // playback jumps to duration, the end of what is currently known of the stream.
                player.seekTo(if (classIsEnded) player.currentPosition else player.duration)
            } else {
                // Moves to a next item if there is one, then to the current item's default
                // position, which for a live item is near the live edge.
                player.seekToNextMediaItem()
                player.seekToDefaultPosition()
            }
            // prepare takes the player out of the idle or error state so it loads again from the
            // new position.
            player.prepare()
        }
    }

    /**
     * Declares no content types.
     */
    override fun getSupportedTypes() = intArrayOf()

    override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider): MediaSource.Factory =
            DefaultMediaSourceFactory(context)

    override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy): MediaSource.Factory =
            DefaultMediaSourceFactory(context)

    /**
     * Goes through the shared dataSourceFactory, so items resolved by the player load with the
     * same HTTP setup.
     */
    override fun createMediaSource(mediaItem: MediaItem): MediaSource =
            DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(mediaItem)

    fun showToast(message: String) {
        ErrorLogger.showToast(context, message)
    }

    fun reportError(error: ExoPlaybackException, showToast: Boolean, classStarted: Boolean, isAgora: Int?, hasStartedStreamingOnHms: Boolean?) {
        AppLogger.debug("LiveSessionActivity", "reportError")
        if (showToast) {
            // The shown code is "10" followed by the type number: TYPE_SOURCE 0 gives "100" and
            // TYPE_RENDERER 1 gives "101".
            this.showToast(context.getString(R.string.label_error_live_error, "10" + error.type))
        }
        val map = hashMapOf<String, Any?>()
        map["class_started"] = classStarted
        // A missing isAgora is sent as -1, and hms_streaming_state is added only when known.
        map["is_agora"] = isAgora ?: -1
        hasStartedStreamingOnHms?.let { map["hms_streaming_state"] = it }
        val stackTrace = Log.getStackTraceString(error)
        AppLogger.debug("LiveSessionActivity", "2. stackTrace: $stackTrace")
        val jsonObject = JSONObject()
        jsonObject.put("stackTrace", stackTrace)
        map["exception"] = jsonObject

        // Each typed getter (sourceException, rendererException, unexpectedException) throws
        // unless error.type matches, so each is read only inside its own branch. A type matching
        // no branch leaves error_type, ex_msg and ex_c_msg out. Nullable messages pass through
        // toString, so a missing message is sent as the text "null".
        when (error.type) {
            ExoPlaybackException.TYPE_SOURCE -> {
                map["error_type"] = "EXO_ERR_TYPE_SOURCE"
                map["ex_msg"] = (error.sourceException.message).toString()
                map["ex_c_msg"] =
                        (error.sourceException.cause?.message).toString()
            }

            ExoPlaybackException.TYPE_RENDERER -> {
                map["error_type"] = "EXO_ERR_TYPE_RENDERER"
                map["ex_msg"] =
                        (error.rendererException.message).toString()
                map["ex_c_msg"] =
                        (error.rendererException.cause?.message).toString()
            }

            // TYPE_REMOTE wraps no exception, so the error's own message and cause are used.
            ExoPlaybackException.TYPE_REMOTE -> {
                map["error_type"] = "EXO_ERR_TYPE_REMOTE"
                map["ex_msg"] = (error.message).toString()
                map["ex_c_msg"] =
                        (error.cause?.message).toString()
            }

            ExoPlaybackException.TYPE_UNEXPECTED -> {
                map["error_type"] = "EXO_ERR_TYPE_UNEXPECTED"
                map["ex_msg"] =
                        (error.unexpectedException.message).toString()
                map["ex_c_msg"] =
                        (error.unexpectedException.cause?.message).toString()
            }
        }
        // The event is tracked before the exception is logged.
        AnalyticsTracker.track("live_error", map, context)
        ErrorLogger.logException(error)
    }

    /**
     * Builds the same event shape as reportError with a fixed error_type; a null exception gives
     * an empty stack trace and "null" for both messages.
     */
    fun reportAudioError(exception: Exception?, showToast: Boolean, classStarted: Boolean, isAgora: Int?, hasStartedStreamingOnHms: Boolean?) {
        if (showToast) {
            this.showToast(context.getString(R.string.label_audio_error_live_error))
        }
        val map = hashMapOf<String, Any?>()
        map["class_started"] = classStarted
        map["is_agora"] = isAgora ?: -1
        hasStartedStreamingOnHms?.let { map["hms_streaming_state"] = it }
        val stackTrace = Log.getStackTraceString(exception)
        val jsonObject = JSONObject()
        jsonObject.put("stackTrace", stackTrace)
        map["exception"] = jsonObject
        map["error_type"] = ExoErrorType.EXO_ERR_TYPE_AUDIO
        map["ex_msg"] = exception?.message.toString()
        map["ex_c_msg"] = exception?.cause?.message.toString()
        AnalyticsTracker.track("live_error", map, context)
        ErrorLogger.logException(exception)
    }

    /**
     * Snapshots the selector's current parameters, when a selector exists, into
     * trackSelectorParameters.
     */
    fun buildtrackSelectorParameters() {
        // Save the current state of the trackSelector
        if (::trackSelector.isInitialized) {
            trackSelectorParameters = trackSelector.parameters
        }
    }

    /**
     * lastSeekPosition is in milliseconds within the window at lastSeenWindowIndex.
     */
    fun seekToWindow(lastSeenWindowIndex: Int, lastSeekPosition: Long) {
        simpleExoplayer.seekTo(lastSeenWindowIndex, lastSeekPosition)
    }

    fun seekForward() {
        simpleExoplayer.seekForward()
    }

    fun seekBack() {
        simpleExoplayer.seekBack()
    }

    fun play() {
        simpleExoplayer.play()
    }

    fun pause() {
        simpleExoplayer.pause()
    }

    fun setPlayWhenReady(isPlaying: Boolean) {
        simpleExoplayer.playWhenReady = isPlaying
    }

    /**
     * Stops, empties the playlist and detaches the surface before release; afterwards the player
     * is unusable until initPlayer builds a new one.
     */
    fun releasePlayer() {
        simpleExoplayer.stop()
        simpleExoplayer.clearMediaItems()
        simpleExoplayer.clearVideoSurface()
        simpleExoplayer.release()
    }

    fun getTrackSelector(): DefaultTrackSelector {
        return trackSelector
    }

    fun getPlayer(): ExoPlayer {
        return simpleExoplayer
    }

    /**
     * Positions and duration are in milliseconds, and these getters need initPlayer first.
     */
    fun getBufferedPosition(): Long {
        return simpleExoplayer.bufferedPosition
    }

    fun getCurrentPosition(): Long {
        return simpleExoplayer.currentPosition
    }

    fun getCurrentWindowIndex(): Int {
        return simpleExoplayer.currentWindowIndex
    }

    fun clearVideoSurface() {
        simpleExoplayer.clearVideoSurface()
    }

    /**
     * Returns C.TIME_UNSET while the duration is not yet known.
     */
    fun getDuration(): Long {
        return simpleExoplayer.duration
    }

    fun seekTo(position: Long) {
        simpleExoplayer.seekTo(position)
    }
}
