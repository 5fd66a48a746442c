/*
 * Runs the screen for one live class on top of LiveSessionViewModel. onCreate builds the chat and
 * leaderboard adapters and registers a chat-state listener on CallManager's event bus. It then
 * wires the buttons, starts observing and asks the view model to load the session. From then on,
 * the view model's LiveData drive the title, the player, the chat, the pinned message, the panels,
 * the watermark, the errors and finishing the screen. The buttons only write back into the view
 * model: the panel choice, messages and leaving.
 */
package app.livesession

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ChatAdapter
import app.adapters.LeaderboardAdapter
import app.constants.DeeplinkHandler
import app.liveroom.LiveSessionDetailsFragment
import app.liveroom.PollsFragment
import app.liveroom.RoomFragment
import app.liveroom.SettingsFragment
import app.livesession.viewmodel.LiveSessionViewModel
import app.livestream.exoplayer.LiveExoPlayer
import app.livestream.exoplayer.LiveExoPlayerListener
import base.BaseFragment
import call.CallManager
import chat.ChatSettings
import co.classplus.app.data.model.antmedia.Messages
import co.classplus.app.ui.common.webview.WebViewActivity
import co.rios.vmkev.R
import events.ChatDisabledEvent
import events.ChatEnabledEvent

/**
 * A live class: the stream (played by [LiveExoPlayer]), the chat, and the panels the top bar opens:
 * people, the poll, the leaderboard, the tutor's settings and, for trial viewers, the course.
 */
class LiveSessionActivity : AppCompatActivity(), BaseFragment.ParentCallback {

    lateinit var viewModel: LiveSessionViewModel
    /**
     * Null until the session first reports it is live with a stream URL; released and cleared
     * again in onDestroy.
     */
    var player: LiveExoPlayer? = null
        private set
    /**
     * Panel fragments that call register() through ParentCallback are appended here; the shown
     * code never removes them.
     */
    val registeredPanels = mutableListOf<Fragment>()
    /**
     * The list object handed to ChatAdapter; each room update refills it in place rather than
     * replacing it.
     */
    private val chatMessages = ArrayList<Messages>()
    private lateinit var chatAdapter: ChatAdapter
    private lateinit var leaderboardAdapter: LeaderboardAdapter
    /** The host's chat switch: students can send while chat is on. */
    private val chatEvents: (Any) -> Unit = { event ->
        if (event is ChatEnabledEvent || event is ChatDisabledEvent) runOnUiThread {
            // runOnUiThread keeps the view change on the main thread whatever thread the bus
            // delivers on. A tutor can always send, and a student can send only after a
            // ChatEnabledEvent.
            findViewById<View>(R.id.btn_send).isEnabled = event is ChatEnabledEvent || viewModel.isTutor()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_session)
        // Made with this application's factory (the shared default one keeps the first application
        // it saw); the panels get this same instance from the activity's store.
        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(LiveSessionViewModel::class.java)
        // The first lambda reports whether a connection id belongs to a current participant whose
        // userType is 0, reading the view model's live participant list at call time. The chat
        // options an admin picks go to onChatOption.
        chatAdapter = ChatAdapter(chatMessages, viewModel.isTutor(), ArrayList(), supportFragmentManager,
            { id -> viewModel.roomParticipants().any { it.connectionID == id && it.userType == 0 } },
            viewModel::onChatOption, {}, false)
        findViewById<RecyclerView>(R.id.rv_chat).adapter = chatAdapter
        leaderboardAdapter = LeaderboardAdapter(viewModel.getUserId().toString())
        findViewById<RecyclerView>(R.id.rv_leaderboard).adapter = leaderboardAdapter
        // Registers the stored `chatEvents` object itself, so that onDestroy can unregister the
        // very same instance.
        CallManager.getInstance().getEventBus().register(chatEvents)
        setUpButtons()
        observe()
        // The id comes from EXTRA_SESSION_ID, then from the deep-link parameter if it parses as an
        // Int, and otherwise is 0. For example, with no extra, "42" gives 42 and "abc" gives 0.
        // Loading is skipped when the activity is recreated from saved state.
        if (savedInstanceState == null) viewModel.load(intent.getIntExtra(EXTRA_SESSION_ID,
            intent.getStringExtra(DeeplinkHandler.EXTRA_PARAM_ONE)?.toIntOrNull() ?: 0))
    }

    private fun setUpButtons() {
        val panels = mapOf(R.id.btn_people to LiveSessionViewModel.PANEL_PEOPLE, R.id.btn_polls to LiveSessionViewModel.PANEL_POLLS,
            R.id.btn_leaderboard to LiveSessionViewModel.PANEL_LEADERBOARD, R.id.btn_settings to LiveSessionViewModel.PANEL_SETTINGS,
            R.id.btn_course to LiveSessionViewModel.PANEL_COURSE)
        panels.forEach { (id, panel) ->
            findViewById<View>(id).setOnClickListener {
                // Tapping the button of the open panel closes it; tapping any other button
                // switches to that panel.
                viewModel.panel.value = if (viewModel.panel.value == panel) null else panel
                // The leaderboard is refetched on every tap of its button, including the tap that
                // closes it.
                if (panel == LiveSessionViewModel.PANEL_LEADERBOARD) viewModel.loadLeaderboard()
            }
        }
        // Only asks to leave; the screen finishes later, when the view model sets `left`.
        findViewById<View>(R.id.btn_leave).setOnClickListener { viewModel.leaveClass(TAG) }
        findViewById<View>(R.id.btn_send).setOnClickListener {
            val input = findViewById<EditText>(R.id.et_message)
            val text = input.text.toString().trim()
            // Input that is blank after trimming is ignored. The field is cleared as soon as the
            // send is requested, without waiting for the server.
            if (text.isNotEmpty()) {
                viewModel.sendMessage(text)
                input.setText("")
            }
        }
    }

    private fun observe() {
        viewModel.session.observe(this) { session ->
            findViewById<TextView>(R.id.tv_live_title).text = session.title
            findViewById<View>(R.id.btn_settings).visibility = if (viewModel.isTutor()) View.VISIBLE else View.GONE
            // The course button shows only when isTrial equals 1.
            findViewById<View>(R.id.btn_course).visibility = if (session.isTrial == 1) View.VISIBLE else View.GONE
            val state = findViewById<TextView>(R.id.tv_player_state)
            when {
                // A live session with a stream URL starts the player, and an ended one shows its
                // text. Anything else, including a live session without a URL, shows "not
                // started".
                session.status == STATUS_LIVE && !session.hlsUrl.isNullOrEmpty() -> startPlayer(session.hlsUrl)
                session.status == STATUS_ENDED -> state.setText(R.string.live_class_ended)
                else -> state.setText(R.string.live_not_started)
            }
        }
        viewModel.room.observe(this) { room ->
            chatMessages.clear()
            // The chat is rebuilt from the view model's messages on every room update.
            chatMessages.addAll(viewModel.messages)
            chatAdapter.updateBlockedUsers(ArrayList(viewModel.blockedIds))
            val pinned = findViewById<TextView>(R.id.tv_pinned_message)
            pinned.text = room.pinnedMessage
            pinned.visibility = if (room.pinnedMessage.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The latest chat setting is published to ChatSettings, where
            // ChatStateHolder.refresh() reads it.
            val chatOn = viewModel.getSettingsObj().chat
            ChatSettings.setChatEnabled(chatOn)
            // Tutors can always send; students can send only while chat is on.
            findViewById<View>(R.id.btn_send).isEnabled = chatOn || viewModel.isTutor()
        }
        viewModel.leaderboard.observe(this) { leaderboardAdapter.updateLeaderboard(it) }
        viewModel.panel.observe(this) { showPanel(it) }
        viewModel.watermarkVisible.observe(this) { visible ->
            val watermark = findViewById<TextView>(R.id.tv_watermark)
            watermark.text = viewModel.getUserId().toString()
            watermark.visibility = if (visible) View.VISIBLE else View.GONE
        }
        // Opens the course URL in a web view once course details arrive; a null course or a
        // missing URL does nothing.
        viewModel.courseDetailsLiveData().observe(this) { course ->
            course?.details?.url?.let { startActivity(Intent(this, WebViewActivity::class.java).putExtra(WebViewActivity.EXTRA_URL, it)) }
        }
        // Empty messages are skipped; the view model's request helper reports "" when a failure
        // carries no message.
        viewModel.error.observe(this) { message ->
            if (!message.isNullOrEmpty()) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
        // Set only after the server has accepted the leave action.
        viewModel.left.observe(this) { if (it) finish() }
    }

    private fun startPlayer(url: String) {
        // Later session updates reach this point again, and the guard keeps a second player from
        // being created.
        if (player != null) return
        val state = findViewById<TextView>(R.id.tv_player_state)
        state.setText(R.string.live_buffering)
        player = LiveExoPlayer(this).apply {
            initPlayer()
            addPlayerListener(object : LiveExoPlayerListener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    // Only the ready state changes the text; other states leave "buffering" or
                    // "playing" as it was.
                    if (playbackState == Player.STATE_READY) state.setText(R.string.live_playing)
                }

                override fun onPlayerError(error: PlaybackException) {
                    // Only ExoPlaybackException is reported, but every error is followed by a
                    // retry through seekAndPreparePlayer.
                    if (error is ExoPlaybackException) reportError(error, true, true, null, null)
                    seekAndPreparePlayer(lifecycleScope, true, false)
                }
            })
            // The surface is attached before preparePlayer so that the first frames have somewhere
            // to render.
            getPlayer().setVideoSurfaceView(findViewById(R.id.sv_player))
            preparePlayer(url)
        }
    }

    /** Shows the panel by name (null hides them); each panel's fragment is made by its factory. */
    private fun showPanel(panel: String?) {
        val container = findViewById<FrameLayout>(R.id.fl_panel)
        // The leaderboard is a plain view in this layout rather than a fragment, so it is toggled
        // separately.
        findViewById<View>(R.id.ll_leaderboard).visibility = if (panel == LiveSessionViewModel.PANEL_LEADERBOARD) View.VISIBLE else View.GONE
        // A new fragment is built on every call; if that panel is already showing, it is simply
        // discarded.
        val fragment: Fragment? = when (panel) {
            LiveSessionViewModel.PANEL_PEOPLE -> RoomFragment.create()
            LiveSessionViewModel.PANEL_POLLS -> PollsFragment.newInstance()
            LiveSessionViewModel.PANEL_COURSE -> LiveSessionDetailsFragment.create()
            // The settings panel is built from the current settings: chat, hand raise,
            // notification sound and isHms. The camera type falls back to 1 while `cameraType` is
            // unset.
            LiveSessionViewModel.PANEL_SETTINGS -> viewModel.getSettingsObj().let { settings ->
                SettingsFragment.newInstance(settings.chat, viewModel.isNotificationSoundEnabled(), true, false, viewModel.isHms(),
                    settings.hr, viewModel.cameraType.value ?: 1, false)
            }
            else -> null
        }
        val current = supportFragmentManager.findFragmentById(R.id.fl_panel)
        if (fragment == null) {
            // A null panel, and also the leaderboard panel, removes whatever fragment is shown and
            // hides the container.
            current?.let { supportFragmentManager.beginTransaction().remove(it).commitNow() }
            container.visibility = View.GONE
        } else if (current?.tag != panel) {
            // The fragment is tagged with the panel name, so the tag check above can recognise it.
            // commitNow makes the change visible at once to the next findFragmentById.
            supportFragmentManager.beginTransaction().replace(R.id.fl_panel, fragment, panel).commitNow()
            container.visibility = View.VISIBLE
        }
        // The chat hides while any panel is shown. With the leaderboard open, for example, the
        // container is gone but the chat still hides.
        findViewById<View>(R.id.ll_chat).visibility = if (container.visibility == View.VISIBLE ||
            panel == LiveSessionViewModel.PANEL_LEADERBOARD) View.GONE else View.VISIBLE
    }

    override fun register(fragment: Fragment) {
        registeredPanels += fragment
    }

    override fun onDestroy() {
        // Unregisters the same `chatEvents` instance that onCreate registered, before the player
        // is released.
        CallManager.getInstance().getEventBus().unregister(chatEvents)
        player?.releasePlayer()
        player = null
        super.onDestroy()
    }

    companion object {
        const val TAG = "LiveSessionActivity"
        const val EXTRA_SESSION_ID = "live_session_id"
        /**
         * Compared with session.status to choose between playing, "ended" and "not started".
         */
        const val STATUS_LIVE = "live"
        const val STATUS_ENDED = "ended"

        /**
         * Builds the intent that UpcomingLiveActivity.join uses, carrying only the session id.
         */
        fun intent(context: Context, sessionId: Int): Intent =
            Intent(context, LiveSessionActivity::class.java).putExtra(EXTRA_SESSION_ID, sessionId)
    }
}
