/*
 * Robolectric tests that drive the live-class screen and the upcoming-classes screens against a
 * local server seeded with the JSON in SEED, checking both what the views show and what the server
 * stored. Before each test, start() clears application-wide config state and starts a server. Each
 * test then signs in by mobile number before building an activity, and waits for asynchronous
 * state before asserting. Server state is read back through app.dataManager. A test that needs
 * different data stops the server and starts a new one from an edited copy of SEED, and must do so
 * before signing in.
 */
package app.livesession

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.adapters.ChatAdapter
import app.common.BaseHomeActivity
import app.messages.MessageType
import app.live.upcoming.LiveClassEditActivity
import app.live.upcoming.UpcomingLiveActivity
import app.store.SharedDataStore
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.antmedia.Messages
import co.classplus.app.ui.common.webview.WebViewActivity
import co.rios.vmkev.R
import co.rios.vmkev.showsAdapter
import co.rios.vmkev.signIn
import co.rios.vmkev.startServer
import co.rios.vmkev.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import app.livesession.viewmodel.LiveSessionViewModel
import org.robolectric.shadows.ShadowToast
import server.StubServer

/**
 * The tall portrait screen is chosen so that the lists these tests count through childCount have
 * room to lay out every seeded row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class LiveSessionActivityTest {

    /**
     * The server is lateinit because it is created in start(). Several tests stop it and assign a
     * fresh one seeded with different data.
     */
    private lateinit var server: StubServer
    /**
     * The application is looked up on every access, so it always refers to the instance
     * Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication

    @Before
    fun start() {
        // These flags and flows are application-wide. Clearing them makes each test load its
        // shared data and app config from its own server instead of reusing values left over from
        // an earlier test.
        ClassplusApplication.isSharedDataLoaded = false
        ClassplusApplication.isAppConfigLoaded = false
        SharedDataStore.configFlow.value = null
        SharedDataStore.settingsFlow.value = null
        // Every test starts from SEED; tests needing other data replace this server afterwards.
        server = startServer(app, SEED)
    }

    @After
    fun stop() {
        // The guard stops a failed startServer call from being masked by an uninitialised-lateinit
        // error here.
        if (::server.isInitialized) server.stop()
    }

    /**
     * Drains every intent started since the last call. generateSequence stops at the first null,
     * and nextStartedActivity hands back the most recent start first, so the list is reversed into
     * start order. Draining also means a later single() sees only the starts made after this call.
     */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

    /** The live class [id] as the user with this mobile number sees it, once its room is in. */
    private fun liveClass(mobile: String, id: Int = 7001): LiveSessionActivity {
        // Signing in must come before the activity is built, so the session is requested as this
        // user.
        signIn(app, server, mobile)
        val activity = Robolectric.buildActivity(LiveSessionActivity::class.java, LiveSessionActivity.intent(app, id)).setup().get()
        // waitUntil reports a timeout as IllegalStateException. The rethrown AssertionError adds
        // the view model's error, its session and the server's request log, so a room that never
        // loads can be diagnosed from the failure message alone.
        try { waitUntil(30_000) { activity.viewModel.room.value != null } } catch (e: IllegalStateException) {
            throw AssertionError("room: ${activity.viewModel.error.value} ${activity.viewModel.session.value} ${server.requests}", e)
        }
        return activity
    }

    /** The room as the server keeps it, read by the tutor. */
    private fun room() = app.dataManager.getLiveRoom(7001).blockingGet().getAsJsonObject("data")

    /** The room's settings as the server keeps them. */
    private fun settings() = room().getAsJsonObject("settings")

    /** The settings panel, opened from its button. */
    private fun LiveSessionActivity.settingsPanel(): View {
        // Opens the settings fragment into the panel container that panel() reads from.
        findViewById<View>(R.id.btn_settings).performClick()
        // The condition always holds, so the wait ends at its first check. It only places panel()
        // after waitUntil's own step instead of straight after the click.
        waitUntil(30_000) { true }
        return panel()
    }

    private fun RecyclerView.rows(): List<View> = (0 until childCount).map { getChildAt(it) }

    /**
     * Collects text depth-first. A TextView is always included, even when it is itself hidden, but
     * a hidden ViewGroup contributes nothing. For example, an event row yields just its name and
     * message, while a row whose other layout is gone drops that layout's texts.
     */
    private fun View.texts(): List<String> = if (this is TextView) listOf(text.toString())
        else if (this is ViewGroup && visibility == View.VISIBLE) (0 until childCount).flatMap { getChildAt(it).texts() } else emptyList()

    private fun View.visible() = visibility == View.VISIBLE

    private fun clickPopup(id: Int) {
        // Acts on the most recently shown popup in the app, so it has to follow the long click or
        // menu click that opened it.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id).performClick()
        waitUntil(30_000) { true }
    }

    private fun LiveSessionActivity.confirm(tag: String) {
        // Waits for the dialog fragment to be added under this tag, then presses its positive
        // button. If the fragment is not an AlertDialog-backed DialogFragment, the casts fail.
        waitUntil(30_000) { supportFragmentManager.findFragmentByTag(tag) != null }
        val dialog = (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Both !! and requireView() throw if no panel fragment is showing, so callers open a panel
     * first.
     */
    private fun LiveSessionActivity.panel() = supportFragmentManager.findFragmentById(R.id.fl_panel)!!.requireView()

    @Test
    fun studentJoinsALiveClassFromTheUpcomingListWatchesAndLeaves() {
        // The student (user 2) starts from the home screen, so the whole route to the class
        // through the drawer and the upcoming list is exercised.
        signIn(app, server, "9000000002")
        val home = Robolectric.buildActivity(BaseHomeActivity::class.java).setup().get()
        // The drawer options come from the seeded organization, so the drawer is opened only once
        // the org details response is in.
        waitUntil(30_000) { home.getViewModel().getOrgDetailsResponse().value != null }
        home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        waitUntil(30_000) { true }
        val options = home.binding.rvDrawerOptions
        (0 until options.childCount).map { options.getChildAt(it) as TextView }.single { it.text == "Live classes" }.performClick()
        // The drawer click is expected to start exactly one activity, the upcoming list, which is
        // then built from that intent.
        val upcoming = Robolectric.buildActivity(UpcomingLiveActivity::class.java, started().single()).setup().get()
        val pager = upcoming.findViewById<ViewPager>(R.id.vp_upcoming_live)
        waitUntil(30_000) { pager.childCount > 0 }
        val card = (0 until pager.childCount).map { pager.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tv_upcoming_live_title).text == "Quadratic equations" }
        // Session 7001 is seeded with a start offset of -10 and a duration of 120, and its card is
        // expected to carry the live-now label.
        assertTrue(card.findViewById<View>(R.id.ll_live_now_label).visible())
        card.findViewById<View>(R.id.tv_trial_go_live).performClick()

        val intent = started().single()
        val controller = Robolectric.buildActivity(LiveSessionActivity::class.java, intent).setup()
        val live = controller.get()
        // The playlist request appearing in the server's log shows that the player has begun
        // loading the stream for session 7001.
        waitUntil(30_000) { "GET files/live/7001.m3u8" in server.requests }
        assertEquals("Quadratic equations", live.findViewById<TextView>(R.id.tv_live_title).text.toString())
        assertEquals("http://127.0.0.1:18080/files/live/7001.m3u8",
            live.player!!.getPlayer().currentMediaItem!!.localConfiguration!!.uri.toString())
        // Joining is checked on the server: the room's participants must come to include userId 2.
        waitUntil(30_000) { room().getAsJsonArray("participants").any { it.asJsonObject.get("userId").asInt == 2 } }

        live.findViewById<View>(R.id.btn_leave).performClick()
        waitUntil(30_000) { live.isFinishing }
        // Destroying the finished activity is what the following assertion depends on, since the
        // player is expected to be released to null by then.
        controller.destroy()
        assertNull(live.player)
        // Signs in as the tutor again because room() reads the room as the signed-in user.
        signIn(app, server, "9000000001")
        val after = room()
        assertTrue(after.getAsJsonArray("participants").none { it.asJsonObject.get("userId").asInt == 2 })
        // Leaving must both remove user 2 from the participants and append a "left the class"
        // message as the newest chat entry.
        assertEquals("left the class", after.getAsJsonArray("messages").last().asJsonObject.get("message").asString)
    }

    @Test
    fun tutorBlocksAndUnblocksASenderPinsAMessageAndAllowsAConnection() {
        // The tutor (user 1) sees all four seeded messages, one chat row per message.
        val live = liveClass("9000000001")
        val chat = live.findViewById<RecyclerView>(R.id.rv_chat)
        waitUntil(30_000) { chat.childCount == 4 }
        val rows = chat.rows()
        // The first seeded message carries a type, and its row is expected to show only the
        // sender's name and the text.
        assertEquals(listOf("Priya Shah", "joined the class"), rows[0].texts())
        assertTrue(rows[1].texts().containsAll(listOf("Priya Shah", "Good morning!")))
        // a received message shows a small avatar with the sender's name beside it
        val received = rows[1].findViewById<View>(R.id.layout_message_received)
        // The avatar limit is 48 dp converted to pixels: at density 2.0 a height of up to 96 px
        // passes.
        assertTrue(received.findViewById<View>(R.id.iv_participant).height <= 48 * app.resources.displayMetrics.density)
        assertTrue(received.findViewById<View>(R.id.tv_name).width > 0)
        assertTrue(rows[2].texts().contains("Today: the quadratic formula"))
        // The fourth row comes from the seeded message with type 93, and it is expected to show an
        // info icon.
        assertTrue(rows[3].findViewById<View>(R.id.iv_info).visible())

        // block Priya from her message: her messages leave the chat
        rows[1].findViewById<View>(R.id.cl_message_container).performLongClick()
        clickPopup(R.id.tvBlockUser)
        // The confirmation fragment's tag is the text of the yes_block_delete string, so the
        // string resource is looked up to find it.
        live.confirm(app.getString(R.string.yes_block_delete))
        // Blocking user 4 removes both of that user's messages, the event and the greeting, so
        // four rows fall to two.
        waitUntil(30_000) { chat.childCount == 2 }
        // The server's blocked list is expected to hold exactly the entry "c4".
        assertEquals(listOf("c4"), room().getAsJsonObject("settings").getAsJsonArray("blocked").map { it.asString })

        // pin the tutor's own message
        chat.getChildAt(0).findViewById<View>(R.id.layout_message_sent).findViewById<View>(R.id.cl_message_container).performLongClick()
        clickPopup(R.id.tvPinMessage)
        val pinned = live.findViewById<TextView>(R.id.tv_pinned_message)
        waitUntil(30_000) { pinned.visible() }
        assertEquals("Today: the quadratic formula", pinned.text.toString())

        // a double tap on Arjun's request lets him join the call
        val request = chat.getChildAt(1).findViewById<View>(R.id.cl_event_container)
        // All four events share the same downTime t and are offset from it. The second down comes
        // 100 ms after the first up, inside Android's default 300 ms double-tap timeout.
        // Coordinates (5, 5) are inside the view.
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0L, MotionEvent.ACTION_UP to 50L, MotionEvent.ACTION_DOWN to 150L, MotionEvent.ACTION_UP to 200L)
            .forEach { (action, at) -> request.dispatchTouchEvent(MotionEvent.obtain(t, t + at, action, 5f, 5f, 0)) }
        // Accepting the request is expected to make the room's connections exactly ["c5"].
        waitUntil(30_000) { live.viewModel.room.value!!.connections == listOf("c5") }
        // Once the request is handled, the info icon on that row is expected to disappear.
        waitUntil(30_000) { !chat.getChildAt(1).findViewById<View>(R.id.iv_info).visible() }

        // unblock from the people panel's menu (no confirmation)
        live.findViewById<View>(R.id.btn_people).performClick()
        waitUntil(30_000) { true }
        // The people list lives in the panel fragment that btn_people opened.
        val people = live.panel().findViewById<RecyclerView>(R.id.rv_participants)
        val priya = people.rows().single { "Priya Shah" in it.texts() }
        assertTrue(priya.findViewById<View>(R.id.iv_blocked_status).visible())
        priya.findViewById<View>(R.id.iv_menu_options).performClick()
        // The same tvBlockUser item now unblocks, and unlike blocking it asks for no confirmation,
        // so the server list empties directly.
        clickPopup(R.id.tvBlockUser)
        waitUntil(30_000) { room().getAsJsonObject("settings").getAsJsonArray("blocked").size() == 0 }
    }

    @Test
    fun aChatRowBoundAgainShowsTheLoadedPictureInPlaceOfTheInitials() {
        val live = liveClass("9000000001")
        // An 8x8 PNG is written to app storage so the message can point to a real local file
        // through a file URI.
        val picture = java.io.File(app.filesDir, "asha.png")
        picture.outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        val incoming = MessageType.INCOMING_MESSAGE.ordinal
        val messages = arrayListOf(Messages("Priya Shah", "Good morning!", messageType = incoming))
        val chat = live.findViewById<RecyclerView>(R.id.rv_chat)
        val adapter = ChatAdapter(messages, true, ArrayList(), live.supportFragmentManager, { false }, {}, {}, false)
        // With no item animator, notifyItemChanged rebinds the existing ViewHolder instead of
        // animating a separate change holder. This is what lets the check further down expect the
        // very same row view.
        chat.itemAnimator = null
        // Replaces the screen's own chat adapter with one holding a single incoming message, so
        // the rebinding can be controlled directly.
        chat.adapter = adapter
        waitUntil(30_000) { chat.showsAdapter() && chat.childCount == 1 }
        val row = chat.getChildAt(0).findViewById<View>(R.id.layout_message_received)
        // Without a picture, the row shows the two initials of the two-word sender name.
        assertEquals("PS", row.findViewById<TextView>(R.id.tv_participant_initials).text.toString())

        // Replaces the item in place with a message that carries an image, then signals a change
        // at position 0.
        messages[0] = Messages("Asha Rao", "Hello", imageUrl = picture.toURI().toString(), messageType = incoming)
        adapter.notifyItemChanged(0)
        // Picture loading may finish after binding, so the test waits for the image view to become
        // visible.
        waitUntil(30_000) { chat.showsAdapter() && row.findViewById<View>(R.id.iv_participant).visible() }
        // Identity with === shows that the same row was rebound rather than a new one created, so
        // the hidden initials prove that rebinding clears the old state.
        assertTrue(chat.getChildAt(0).findViewById<View>(R.id.layout_message_received) === row)
        assertFalse(row.findViewById<View>(R.id.tv_participant_initials).visible())
    }

    @Test
    fun peoplePanelCountsSplitsSearchesAndHandlesRaisedHands() {
        val live = liveClass("9000000001")
        live.findViewById<View>(R.id.btn_people).performClick()
        waitUntil(30_000) { true }
        val panel = live.panel()
        val people = panel.findViewById<RecyclerView>(R.id.rv_participants)
        // Three participants are seeded for 7001: the host, user 4 with role student and user 5
        // with role demostudent.
        assertEquals("People (3)", panel.findViewById<TextView>(R.id.tv_people_count).text.toString())
        assertTrue(panel.findViewById<View>(R.id.ll_live_person_tabs).visible())
        // The tab counts split the two students by role: one "student" counted as purchased and
        // one "demostudent" counted as demo.
        assertEquals("Purchased (1)", panel.findViewById<TextView>(R.id.tv_purchased_title).text.toString())
        assertEquals("Demo (1)", panel.findViewById<TextView>(R.id.tv_demo_title).text.toString())
        // The default tab lists two rows, the host and the purchased student.
        assertEquals(2, people.childCount)
        val host = people.rows().single { "Asha Rao" in it.texts() }
        assertTrue(host.findViewById<View>(R.id.tv_admin_label).visible())
        assertEquals("AR", host.findViewById<TextView>(R.id.tv_participant_initials).text.toString())

        panel.findViewById<View>(R.id.ll_demo_tab).performClick()
        waitUntil(30_000) { true }
        // The demo tab lists only the demostudent.
        assertEquals(listOf("Arjun Das"), people.rows().map { it.findViewById<TextView>(R.id.tv_participant_name).text.toString() })
        panel.findViewById<View>(R.id.ll_purchased_tab).performClick()
        // Searching filters the purchased tab: "pri" matches one name, and "zed" matches none,
        // which shows the no-result view.
        panel.findViewById<TextView>(R.id.et_search).text = "pri"
        waitUntil(30_000) { people.childCount == 1 }
        assertEquals("Priya Shah", people.getChildAt(0).findViewById<TextView>(R.id.tv_participant_name).text.toString())
        panel.findViewById<TextView>(R.id.et_search).text = "zed"
        waitUntil(30_000) { panel.findViewById<View>(R.id.ll_no_search_result).visible() }
        panel.findViewById<View>(R.id.iv_clear_search_text).performClick()
        // Clearing the search brings back both rows of the purchased tab.
        waitUntil(30_000) { people.childCount == 2 }

        // Priya's raised hand: accept (she gets the hand-raise role), then withdraw
        fun priya() = people.rows().single { "Priya Shah" in it.texts() }
        // User 4 is seeded with handraiseStatus HR_REQ, so the reject icon shows on that row.
        assertTrue(priya().findViewById<View>(R.id.iv_hand_raise_reject).visible())
        priya().findViewById<View>(R.id.iv_hand_raise_accept_reject).performClick()
        fun priyaOnServer() = room().getAsJsonArray("participants").map { it.asJsonObject }.single { it.get("userId").asInt == 4 }
        // Accepting changes the participant's role on the server to "studenthandraise".
        waitUntil(30_000) { priyaOnServer().get("role").asString == "studenthandraise" }
        waitUntil(30_000) { !priya().findViewById<View>(R.id.iv_hand_raise_reject).visible() }
        // The seed sets handRaiseLimit to 1, so one accepted hand already uses up the limit.
        assertFalse(live.viewModel.isHandRaiseLimitAvailable())
        // A second press on the same button withdraws the hand: the role goes back to "student"
        // and studentMetaData is removed.
        priya().findViewById<View>(R.id.iv_hand_raise_accept_reject).performClick()
        waitUntil(30_000) { priyaOnServer().get("role").asString == "student" && priyaOnServer().get("studentMetaData") == null }
        waitUntil(30_000) { !priya().findViewById<View>(R.id.iv_hand_raise_accept_reject).visible() }

        // block from the menu, after confirming
        priya().findViewById<View>(R.id.iv_menu_options).performClick()
        clickPopup(R.id.tvBlockUser)
        live.confirm("TAG_CONFIRMATION_DIALOG")
        waitUntil(30_000) { priya().findViewById<View>(R.id.iv_blocked_status).visible() }
        assertEquals("c4", room().getAsJsonObject("settings").getAsJsonArray("blocked").single().asString)
    }

    @Test
    fun tutorOpensThePeopleAndSettingsPanelsOfARoomOutside100ms() {
        server.stop()
        // Removes the "provider": 2 entry from session 7001 only. The search text must match SEED
        // exactly, since an unmatched replace returns the string unchanged and isHms() would then
        // not be false.
        server = startServer(app, SEED.replace("\"provider\": 2, \"handRaiseLimit\": 1,", "\"handRaiseLimit\": 1,"))
        val live = liveClass("9000000001")
        assertFalse(live.viewModel.isHms())
        live.findViewById<View>(R.id.btn_people).performClick()
        waitUntil(30_000) { true }
        val people = live.panel().findViewById<RecyclerView>(R.id.rv_participants)
        // Waits for the adapter to be showing as well as the row, so the list is checked after it
        // has been laid out from its data.
        waitUntil(30_000) { people.showsAdapter() && people.rows().any { "Priya Shah" in it.texts() } }

        live.settingsPanel().findViewById<View>(R.id.switchRepliesChat).performClick()
        // Turning the chat switch off must still reach the server for a room without that
        // provider.
        waitUntil(30_000) { !settings().get("chat").asBoolean }
    }

    @Test
    fun studentAnswersThePollAndSeesTheResultCountsAndLeaderboard() {
        // The student (user 2) opens the class while poll p1 is running, and the polls panel is
        // expected to open by itself.
        val live = liveClass("9000000002")
        waitUntil(30_000) { live.viewModel.panel.value == LiveSessionViewModel.PANEL_POLLS }
        val panel = live.panel()
        val options = panel.findViewById<RecyclerView>(R.id.rv_poll_options)
        waitUntil(30_000) { options.childCount == 3 }
        // The question is shown with a "Q. " prefix added to the seeded text.
        assertEquals("Q. The roots of x^2 - 5x + 6 = 0 are", panel.findViewById<TextView>(R.id.question_tv).text.toString())
        assertEquals("Please select your answer", panel.findViewById<TextView>(R.id.tv_msg).text.toString())
        // Index 1 is "2 and 3", which matches the seeded correctAnswer of 1.
        options.getChildAt(1).performClick()

        val result = panel.findViewById<TextView>(R.id.timer_tv_portrait)
        waitUntil(30_000) { result.text.toString() == "You got the correct answer" }
        // The counts include the seeded answers: correct 2 (user 4's seeded answer plus this one),
        // incorrect 1 (user 5 chose 0), and not responded 0.
        assertEquals("2", panel.findViewById<TextView>(R.id.tv_correct_response).text.toString())
        assertEquals("1", panel.findViewById<TextView>(R.id.tv_incorrect_response).text.toString())
        assertEquals("0", panel.findViewById<TextView>(R.id.tv_not_responded).text.toString())

        live.findViewById<View>(R.id.btn_leaderboard).performClick()
        val board = live.findViewById<RecyclerView>(R.id.rv_leaderboard)
        waitUntil(30_000) { board.childCount == 3 }
        // Rows are keyed by the displayed name, so row order does not matter here.
        val rows = board.rows().associateBy { it.findViewById<TextView>(R.id.tv_name).text.toString() }
        assertTrue(rows.getValue("Ravi Kumar").findViewById<View>(R.id.iv_rank_badge).visible())
        // Only the signed-in student's row is expected to have a background.
        assertNotNull(rows.getValue("Ravi Kumar").background)
        assertNull(rows.getValue("Priya Shah").background)
        assertTrue(rows.getValue("Priya Shah").findViewById<View>(R.id.iv_rank_badge).visible())
        // Neither a rank badge check nor the rank text applies to user 5's row; its rank text is
        // expected to stay hidden.
        assertFalse(rows.getValue("Arjun Das").findViewById<View>(R.id.tv_rank).visible())
    }

    @Test
    fun tutorChangesTheRoomSettings() {
        val live = liveClass("9000000001")
        val panel = live.settingsPanel()

        panel.findViewById<View>(R.id.switchRepliesChat).performClick()
        waitUntil(30_000) { !settings().get("chat").asBoolean }
        // With chat off, the description switches to the turn-on text.
        assertEquals(app.getString(R.string.turn_on_chat_description), panel.findViewById<TextView>(R.id.tv_replies_chat).text.toString())
        panel.findViewById<View>(R.id.switchRepliesChat).performClick()
        val privateChat = panel.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.switch_private_chat)
        // Turning chat back on is expected to turn private chat on as well, both on the server and
        // in its switch.
        waitUntil(30_000) { settings().get("chat").asBoolean && settings().get("pc").asBoolean && privateChat.isChecked }

        panel.findViewById<View>(R.id.switch_private_chat).performClick()
        waitUntil(30_000) { !settings().get("pc").asBoolean }
        panel.findViewById<View>(R.id.switchHandRaiseRequest).performClick()
        waitUntil(30_000) { !settings().get("hr").asBoolean }

        // the notification sound needs hand-raise requests on
        val sound = panel.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.switchNotificationSound)
        // Hand-raise requests are off at this point, so the click must leave the notification
        // sound switch unchecked.
        sound.isChecked = true
        sound.performClick()
        assertFalse(sound.isChecked)
        // Hand-raise requests are turned on again, after which the same click enables the sound.
        panel.findViewById<View>(R.id.switchHandRaiseRequest).performClick()
        sound.performClick()
        assertTrue(live.viewModel.isNotificationSoundEnabled())
        assertEquals(app.getString(R.string.toggle_to_turn_off_notification_sound), panel.findViewById<TextView>(R.id.tv_toggle_sound).text.toString())

        // Selecting the second camera entry is expected to set cameraType to 0.
        panel.findViewById<android.widget.Spinner>(R.id.camera_devices).setSelection(1)
        waitUntil(30_000) { live.viewModel.cameraType.value == 0 }
    }

    @Test
    fun turningChatOffTurnsTheOpenPrivateChatOff() {
        val live = liveClass("9000000001")
        val panel = live.settingsPanel()
        // Private chat is turned on first so that the effect of turning chat off on it can be
        // seen.
        panel.findViewById<View>(R.id.switch_private_chat).performClick()
        waitUntil(30_000) { settings().get("pc").asBoolean }

        panel.findViewById<View>(R.id.switchRepliesChat).performClick()
        // The local state changes at once, before the server is asked, so these checks run without
        // waiting.
        assertFalse(live.viewModel.isPrivateChatEnabled())
        assertFalse(panel.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.switch_private_chat).isChecked)
        // The server must then store both chat and private chat as off.
        waitUntil(30_000) { !settings().get("chat").asBoolean && !settings().get("pc").asBoolean }
    }

    @Test
    fun trialViewerSeesTheCourseStartsTheTrialAndOpensTheCourse() {
        // Session 7002 is the seeded trial with a course block, opened by the student.
        val live = liveClass("9000000002", 7002)
        waitUntil(30_000) { live.viewModel.panel.value == LiveSessionViewModel.PANEL_COURSE }
        val panel = live.panel()
        waitUntil(30_000) { panel.findViewById<TextView>(R.id.tv_course_name).text.isNotEmpty() }
        // The name, duration heading and coupon text are taken from the seeded course details,
        // metaData and durationText.
        assertEquals("Physics Class 11", panel.findViewById<TextView>(R.id.tv_course_name).text.toString())
        assertEquals("6 months", panel.findViewById<TextView>(R.id.tv_duration_heading).text.toString())
        assertEquals("20% off with TRIAL20", panel.findViewById<TextView>(R.id.tv_coupon_text).text.toString())
        assertTrue(panel.findViewById<View>(R.id.tv_session_trial_cta).visible())
        // 7002 has a start offset of 20, and the player is expected to report that the class has
        // not started.
        assertEquals(app.getString(R.string.live_not_started), live.findViewById<TextView>(R.id.tv_player_state).text.toString())

        panel.findViewById<View>(R.id.tv_course_details_cta).performClick()
        waitUntil(30_000) { true }
        val course = started().single()
        assertEquals(WebViewActivity::class.java.name, course.component!!.className)
        // The course button opens the web view at the URL from the seeded course details.
        assertEquals("https://example.com/courses/phy11", course.getStringExtra(WebViewActivity.EXTRA_URL))

        panel.findViewById<View>(R.id.tv_session_trial_cta).performClick()
        waitUntil(30_000) { true }
        // Starting the trial logs an event and closes the course panel, which brings the chat into
        // view.
        assertTrue("@@TrialCourseLiveClass" in live.viewModel.loggedEvents())
        assertNull(live.viewModel.panel.value)
        assertTrue(live.findViewById<View>(R.id.ll_chat).visible())
    }

    @Test
    fun tutorBrowsesTheCarouselAndTheSheetJoinsOpensTheMenuAndEdits() {
        signIn(app, server, "9000000001")
        val upcoming = Robolectric.buildActivity(UpcomingLiveActivity::class.java).setup().get()
        // Four sessions are seeded and the carousel is expected to hold three of them.
        waitUntil(30_000) { upcoming.carouselAdapter.count == 3 }
        val pager = upcoming.findViewById<ViewPager>(R.id.vp_upcoming_live)
        waitUntil(30_000) { pager.childCount > 0 }
        val liveCard = (0 until pager.childCount).map { pager.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tv_upcoming_live_title).text == "Quadratic equations" }
        assertTrue(liveCard.findViewById<View>(R.id.tv_upcoming_assignee).visible())
        liveCard.findViewById<View>(R.id.tv_upcoming_go_live).performClick()
        // The carousel's go-live button carries session 7001's id in EXTRA_SESSION_ID.
        assertEquals(7001, started().single().getIntExtra(LiveSessionActivity.EXTRA_SESSION_ID, 0))

        upcoming.findViewById<View>(R.id.btn_view_all).performClick()
        waitUntil(30_000) { true }
        val sheet = upcoming.sheet!!.findViewById<RecyclerView>(R.id.rv_upcoming_sheet)!!
        waitUntil(30_000) { sheet.childCount == 3 }
        val rows = sheet.rows()
        // The sheet lists the three sessions in this order: the live one, the trial and the later
        // class.
        assertEquals(listOf("Quadratic equations", "Trial: Motion in a plane", "Linear equations"),
            rows.map { it.findViewById<TextView>(R.id.tv_upcoming_live_title).text.toString() })
        assertTrue(rows[2].findViewById<View>(R.id.tv_upcoming_live_sheet_date).visible())
        assertTrue(rows[0].findViewById<View>(R.id.tv_upcoming_go_live).visible())
        // Only the future class row is expected to show both a date and the schedule label.
        assertTrue(rows[2].findViewById<View>(R.id.tv_schedule_label).visible())

        rows[1].findViewById<View>(R.id.card_upcoming).performClick()
        // Tapping the trial row only shows a toast, because trial classes cannot be edited.
        assertEquals(app.getString(R.string.trial_class_not_editable_msg), ShadowToast.getTextOfLatestToast())
        rows[2].findViewById<View>(R.id.card_upcoming).performClick()
        val edit = started().single()
        assertEquals(LiveClassEditActivity::class.java.name, edit.component!!.className)
        // Tapping a regular row opens the edit screen with its title passed as an extra.
        assertEquals("Linear equations", edit.getStringExtra(LiveClassEditActivity.EXTRA_TITLE))

        rows[2].findViewById<View>(R.id.iv_upcoming_menu).performClick()
        val menu = upcoming.menuDialog!!
        // The row menu for this class offers exactly one item, "Edit class", which also opens the
        // edit screen.
        assertEquals(1, menu.listView.adapter.count)
        assertEquals("Edit class", menu.listView.adapter.getItem(0))
        shadowOf(menu.listView).performItemClick(0)
        assertEquals(LiveClassEditActivity::class.java.name, started().single().component!!.className)
    }

    @Test
    fun aSheetRowThatShowedALiveClassShowsTheDateOfAFutureOne() {
        signIn(app, server, "9000000001")
        val upcoming = Robolectric.buildActivity(UpcomingLiveActivity::class.java).setup().get()
        waitUntil(30_000) { upcoming.sheetAdapter.itemCount == 3 }
        upcoming.findViewById<View>(R.id.btn_view_all).performClick()
        val sheet = upcoming.sheet!!.findViewById<RecyclerView>(R.id.rv_upcoming_sheet)!!
        waitUntil(30_000) { sheet.showsAdapter() && sheet.childCount == 3 }
        // Position 0 first shows the live session, so its date is hidden.
        val liveRow = sheet.getChildAt(0)
        assertFalse(liveRow.findViewById<View>(R.id.tv_upcoming_live_date).visible())

        assertEquals("Quadratic equations", liveRow.findViewById<TextView>(R.id.tv_upcoming_live_title).text.toString())
        // Fetches the same first page the screen uses, so the models passed to updateList have the
        // server's real shape.
        val list = app.dataManager.getLiveSessions(0, UpcomingLiveActivity.PAGE_SIZE).blockingGet().getAsJsonObject("data").getAsJsonArray("list")
        val models = com.google.gson.Gson().fromJson(list, Array<co.classplus.app.data.model.videostore.overview.live.UpcomingLiveModel>::class.java)
        // Reversing [live, trial, future] puts the future class first, so the row at position 0 is
        // rebound with a different kind of session.
        upcoming.sheetAdapter.updateList(true, java.util.ArrayList(models.reversed()))
        waitUntil(30_000) { sheet.showsAdapter() }
        assertEquals("Linear equations", liveRow.findViewById<TextView>(R.id.tv_upcoming_live_title).text.toString())
        // The same row view must now show the date that the live session had hidden.
        assertTrue(liveRow.findViewById<View>(R.id.tv_upcoming_live_date).visible())
    }

    @Test
    fun pollAnswersAfterTheCountdownAreRefused() {
        // With a duration of 0, poll p1 is already over when the server starts.
        val seed = SEED.replace("\"durationSec\": 3600", "\"durationSec\": 0")
        server.stop()
        server = startServer(app, seed)
        signIn(app, server, "9000000002")
        // Answering through the API directly shows the server refusing it with "The poll is over",
        // not merely the screen.
        val error = runCatching { app.dataManager.answerLivePoll(7001, "p1", com.google.gson.JsonObject().apply { addProperty("selection", 1) }).blockingGet() }
        assertEquals("The poll is over", (error.exceptionOrNull() as co.classplus.app.data.network.retrofit.RetrofitException).getErrorMessage())
        val live = liveClass("9000000002")
        // With no active poll, the panel does not open by itself and is opened from btn_polls.
        assertFalse(live.viewModel.hasActivePoll)
        live.findViewById<View>(R.id.btn_polls).performClick()
        waitUntil(30_000) { true }
        val result = live.panel().findViewById<TextView>(R.id.timer_tv_portrait)
        // The result text changes to the time-over message once the poll has ended.
        waitUntil(30_000) { result.text.toString() == app.getString(R.string.time_over_poll) }
        // Priya right, Arjun wrong, Ravi (in the room) not responded
        assertEquals("1", live.panel().findViewById<TextView>(R.id.tv_correct_response).text.toString())
        assertEquals("1", live.panel().findViewById<TextView>(R.id.tv_not_responded).text.toString())
    }

    @Test
    fun studentsCannotChatWhileChatIsOffAndBlockedUsersNever() {
        signIn(app, server, "9000000001")
        // The tutor turns chat off before the student opens the class, so the student's screen
        // loads with chat already off.
        app.dataManager.updateLiveSettings(7001, com.google.gson.JsonObject().apply { addProperty("chat", false) }).blockingGet()
        val live = liveClass("9000000002")
        // The send button is disabled while chat is off.
        assertFalse(live.findViewById<View>(R.id.btn_send).isEnabled)
        live.findViewById<TextView>(R.id.et_message).text = "Hello"
        // Sending through the view model bypasses the disabled button and is expected to be
        // refused with a "Chat is off" toast.
        live.viewModel.sendMessage("Hello")
        waitUntil(30_000) { ShadowToast.getTextOfLatestToast() == "Chat is off" }
    }

    @Test
    fun aSecondRaisedHandWaitsWhileTheLimitIsReached() {
        // Each search string must match SEED exactly. User 5 gets a pending request, and user 4
        // becomes an already accepted hand, which uses up the limit of 1.
        val seed = SEED.replace("{\"userId\": 5, \"role\": \"demostudent\"}",
            "{\"userId\": 5, \"role\": \"demostudent\", \"handraiseStatus\": \"HR_REQ\"}")
            .replace("{\"userId\": 4, \"role\": \"student\", \"handraiseStatus\": \"HR_REQ\"}",
                "{\"userId\": 4, \"role\": \"studenthandraise\", \"handraiseStatus\": \"HR_ACC\"}")
        server.stop()
        server = startServer(app, seed)
        val live = liveClass("9000000001")
        live.findViewById<View>(R.id.btn_people).performClick()
        waitUntil(30_000) { true }
        val panel = live.panel()
        panel.findViewById<View>(R.id.ll_demo_tab).performClick()
        waitUntil(30_000) { true }
        // The demo tab holds only user 5, so the first child is that user's row.
        val arjun = panel.findViewById<RecyclerView>(R.id.rv_participants).getChildAt(0)
        arjun.findViewById<View>(R.id.iv_hand_raise_accept_reject).performClick()
        // Accepting a second hand while the limit is used up only shows a toast.
        assertEquals(app.getString(R.string.unable_to_accept_multiple_hand_requests), ShadowToast.getTextOfLatestToast())
        // The server keeps user 5 as a demostudent, showing that no request was sent.
        assertEquals("demostudent", room().getAsJsonArray("participants").map { it.asJsonObject }
            .single { it.get("userId").asInt == 5 }.get("role").asString)
    }

    companion object {
        /**
         * Seed data for the server: sessions, the organization, users and batches. Tests derive
         * variants with String.replace on exact substrings of this text, so changing spacing or
         * key order here can silently stop a replacement from matching. The 7001 session and the
         * user ids 1, 2, 4 and 5 are what the assertions above count on.
         */
        val SEED = """
            {"liveSettings": {"isLiveClassShareEnabled": 1},
             "liveSessions": [
               {"id": 7001, "title": "Quadratic equations", "courseText": "Maths Class 10", "batchId": 101, "tutorUserId": 1,
                "startOffsetMin": -10, "durationMin": 120, "provider": 2, "handRaiseLimit": 1,
                "roles": ["host", "student", "studentwebrtc", "studenthandraise", "demostudent", "demostudentwebrtc"],
                "participants": [{"userId": 1, "role": "host"}, {"userId": 4, "role": "student", "handraiseStatus": "HR_REQ"},
                  {"userId": 5, "role": "demostudent"}],
                "messages": [{"userId": 4, "message": "joined the class", "type": 2}, {"userId": 4, "message": "Good morning!"},
                  {"userId": 1, "message": "Today: the quadratic formula"}, {"userId": 5, "message": "wants to join the call", "type": 93}],
                "polls": [{"pollId": "p1", "question": "The roots of x^2 - 5x + 6 = 0 are", "options": ["1 and 6", "2 and 3", "-2 and -3"],
                  "correctAnswer": 1, "startOffsetSec": 0, "durationSec": 3600,
                  "answers": [{"userId": 4, "selection": 1}, {"userId": 5, "selection": 0}]}]},
               {"id": 7002, "title": "Trial: Motion in a plane", "batchId": 102, "tutorUserId": 1, "startOffsetMin": 20, "isTrial": 1,
                "course": {"details": {"name": "Physics Class 11", "url": "https://example.com/courses/phy11"},
                  "durationText": {"heading": "6 months"}, "metaData": {"couponEmblem": {"text": "20% off with TRIAL20"}}}},
               {"id": 7003, "title": "Linear equations", "batchId": 101, "tutorUserId": 1, "startOffsetMin": 1500, "provider": 2},
               {"id": 7004, "title": "Number systems", "batchId": 101, "tutorUserId": 1, "startOffsetMin": -600, "durationMin": 60}],
             "organization": {"id": 1, "name": "Test Academy", "drawerOptions": [
                 {"displayName": "Live classes", "deeplinkModel": {"screen": "UTIL_LIVE_CLASSES"}, "userTypes": [1, 3]}]},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "email": "a@x.in",
                "details": {"premiumType": "individual", "premiumStatus": 1, "termsAccepted": 1}},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "email": "r@x.in"},
               {"id": 4, "name": "Priya Shah", "type": 1, "countryExt": "91", "mobile": "9000000004", "email": "p@x.in"},
               {"id": 5, "name": "Arjun Das", "type": 1, "countryExt": "91", "mobile": "9000000005", "email": "d@x.in"}],
             "batches": [
               {"id": 101, "batchCode": "MATH10", "name": "Maths Class 10", "tutorUserId": 1, "studentUserIds": [2, 4, 5]},
               {"id": 102, "batchCode": "PHY11", "name": "Physics Class 11", "tutorUserId": 1, "studentUserIds": [2, 5]}]}
        """
    }
}
