/*
 * Holds the state of one live class for the screen and its panels. Every server request goes
 * through the private call() helper, which runs it off the main thread, hands back the answer's
 * data object on the main thread and turns failures into the `error` LiveData. load() must come
 * first: it stores the session id that every later request uses, publishes the session and then
 * loads the room. showRoom() rebuilds participants, chat, blocked ids, settings and the poll from
 * each room answer. Every posted action is followed by a fresh room load, so the screen follows
 * the server's answer.
 */
package app.livesession.viewmodel

import android.app.Application
import android.os.CountDownTimer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.AnalyticsTracker
import app.chat.ChatOption
import app.constants.Constants
import app.liveroom.SettingsFragment
import call.CallManager
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.antmedia.CreatedPollData
import co.classplus.app.data.model.antmedia.LeaderboardData
import co.classplus.app.data.model.antmedia.Messages
import co.classplus.app.data.model.antmedia.OptionData
import co.classplus.app.data.model.antmedia.PollSubmitOptionData
import co.classplus.app.data.model.antmedia.RoomParticipants
import co.classplus.app.data.model.antmedia.SelectedPollOption
import co.classplus.app.data.model.antmedia.StudentPollResultsModel
import co.classplus.app.data.model.hms.HMSMetaDataValues
import co.classplus.app.data.model.live.Course
import co.classplus.app.data.model.live.CourseData
import co.classplus.app.data.model.live.CourseResponse
import co.classplus.app.data.model.live.LiveRoom
import co.classplus.app.data.model.live.LiveSession
import co.classplus.app.data.network.retrofit.RetrofitException
import com.google.gson.Gson
import com.google.gson.JsonObject
import hms.HmsManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import live.hms.video.error.HMSException
import live.hms.video.sdk.HMSSDK
import live.hms.video.sdk.models.HMSPeer
import live.hms.video.sdk.models.role.HMSRole
import v7.PollTimerEvent
import w7.ActionTracker
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The live class being watched: the session and its stream, the room (participants, chat, blocked
 * users, settings, the poll and its countdown, the leaderboard), the panels shown and the actions
 * sent to the server. Shared by the live-class screen and its panels.
 */
class LiveSessionViewModel(application: Application) : AndroidViewModel(application) {

    private val app = application as ClassplusApplication
    private val dataManager get() = app.dataManager
    private val scheduler = app.schedulerProvider
    private val gson = Gson()
    private val disposables = CompositeDisposable()
    /**
     * Set by load() and used by every request after it; it is 0 until then.
     */
    private var sessionId = 0

    val session = MutableLiveData<LiveSession>()
    val room = MutableLiveData<LiveRoom>()
    val error = MutableLiveData<String?>()
    val left = MutableLiveData<Boolean>()
    /** The open panel: PANEL_PEOPLE, PANEL_POLLS, PANEL_SETTINGS, PANEL_COURSE, PANEL_LEADERBOARD or null. */
    val panel = MutableLiveData<String?>()
    val watermarkVisible = MutableLiveData<Boolean>()
    val cameraType = MutableLiveData<Int>()
    val leaderboard = MutableLiveData<ArrayList<LeaderboardData>>()
    /**
     * These two lists are refilled by showRoom and read by the activity when `room` changes.
     */
    val messages = ArrayList<Messages>()
    val blockedIds = ArrayList<String>()

    /**
     * A copy-on-write list, so readers such as the chat adapter's lambda can iterate it while
     * showRoom clears and refills it.
     */
    private val participants = CopyOnWriteArrayList<RoomParticipants>()
    private val participantUpdates = MutableLiveData<RoomParticipants>()
    private val peerCount = MutableLiveData<Int>()
    private val metaData = MutableLiveData<HMSMetaDataValues>()
    private var privateChat = false
    private var handRaiseAllowed = true
    private var notificationSound = true
    private var handRaiseAccepted = false
    /**
     * The number of participants whose hand raise was accepted; it is recounted on each room load
     * and adjusted by updateHandRaiseCounter in between.
     */
    private var acceptedHands = 0

    fun load(id: Int) {
        sessionId = id
        call(dataManager.getLiveSession(id)) { data ->
            val live = gson.fromJson(data, LiveSession::class.java)
            dataManager.setLiveOrgSettings(live.orgSettings)
            session.value = live
            // The banner shows for every session except trial ones; trial sessions load the course
            // details instead.
            bannerVisibility.value = live.isTrial != Constants.Answer.YES.value
            if (live.isTrial == Constants.Answer.YES.value) loadCourse()
            // The room is loaded only after `session` is set, because showRoom reads isHms() from
            // it.
            loadRoom()
        }
        // Bodies that CallManager hands over go through action(), so each one ends in a room
        // reload. The callback is attached again on every load.
        CallManager.getInstance().attach { body -> action(body) }
    }

    fun loadRoom() = call(dataManager.getLiveRoom(sessionId)) { data -> showRoom(gson.fromJson(data, LiveRoom::class.java)) }

    private fun showRoom(live: LiveRoom) {
        val hms = isHms()
        // The SDK object is built only when isHms() is true; otherwise null is passed to
        // HmsManager below.
        val sdk = if (hms) HMSSDK(live.roles.orEmpty().map { HMSRole(it) }).apply {
            roleChangeHandler = { peer, role, listener ->
                val body = JsonObject().apply {
                    addProperty("action", "role")
                    // Finds the participant by identity with the peer, which works because peers
                    // are rebuilt from this same list on each room load.
                    addProperty("connectionId", participants.find { it.hmsPeer === peer }?.connectionID)
                    addProperty("role", role.name)
                }
                call(dataManager.postLiveAction(sessionId, body), { listener.onError(HMSException(it)) }) {
                    listener.onSuccess()
                    loadRoom()
                }
            }
        } else null
        HmsManager.attach(sdk) { message, _ ->
            action(JsonObject().apply {
                addProperty("action", "handRaiseMessage")
                addProperty("userId", message.customerUserId)
                addProperty("status", message.status)
            })
        }
        val list = live.participants.orEmpty()
        if (sdk != null) list.forEach { participant ->
            val role = sdk.roles.find { it.name == participant.role } ?: HMSRole(participant.role ?: "student")
            participant.hmsPeer = HMSPeer(participant.name ?: "", role, participant.userId.toString())
        }
        participants.clear()
        participants.addAll(list)
        // For example, with three participants where one has "HR_ACC" and another has
        // requestStatus equal to ACCEPTED, the count is 2.
        acceptedHands = list.count { it.studentMetaData?.handraiseStatus == "HR_ACC" || it.requestStatus == ACCEPTED }
        CallManager.getInstance().updateRoom(list, live.connections.orEmpty())
        messages.clear()
        messages.addAll(live.messages.orEmpty())
        // A room without settings gets a default HMSMetaDataValues, so the fields below always
        // have values.
        val settings = live.settings ?: HMSMetaDataValues()
        blockedIds.clear()
        blockedIds.addAll(settings.blocked.orEmpty())
        privateChat = settings.pc
        handRaiseAllowed = settings.hr
        metaData.value = settings
        // The poll state is updated before `room` is published.
        showPoll(live)
        room.value = live
        peerCount.value = list.size
        // setValue dispatches to active observers at once, so each participant reaches them rather
        // than only the last one.
        list.forEach { participantUpdates.value = it }
    }

    /** Sends a room action and shows the room as it is afterwards. */
    fun action(body: JsonObject) = call(dataManager.postLiveAction(sessionId, body)) { loadRoom() }

    fun sendMessage(text: String) = action(JsonObject().apply {
        addProperty("action", "message")
        addProperty("message", text)
    })

    /** An admin's chat option: block/unblock the sender or pin the message. */
    fun onChatOption(option: ChatOption) = when (option) {
        is ChatOption.BlockUser -> toggleBlockedUser(option.connectionId)
        is ChatOption.PinMessage -> action(JsonObject().apply {
            addProperty("action", "pin")
            addProperty("message", option.message)
        })
    }

    fun toggleBlockedUser(connectionId: String) = action(JsonObject().apply {
        // Chooses between block and unblock from the local blockedIds, which mirror the last room
        // load.
        addProperty("action", if (isBlockedUser(connectionId)) "unblock" else "block")
        addProperty("connectionId", connectionId)
    })

    fun userType() = dataManager.getUserType()

    fun isTutor() = userType() == Constants.UserRole.TUTOR.value

    // The people panel

    fun isStudent() = userType() == Constants.UserRole.STUDENT.value

    fun canControlPeers() = isTutor()

    /**
     * Returns false until the session has loaded.
     */
    fun isHms() = session.value?.provider == Constants.LiveClassProvider.HUNDRED_MS.liveClassType

    fun isZeroLagEnabled() = session.value?.isZeroLag == Constants.Answer.YES.value

    /** Whether the connection id is one of the room's blocked ids. */
    fun isBlockedUser(connectionId: String?) = connectionId != null && blockedIds.any { it == connectionId }

    fun hasNoPeers() = participants.isEmpty()

    /**
     * With no session the limit is 1. For example, with limit 2, one accepted hand leaves room and
     * two do not.
     */
    fun isHandRaiseLimitAvailable() = acceptedHands < (session.value?.handRaiseLimit ?: 1)

    fun updateHandRaiseCounter(isIncrement: Boolean) {
        // Never goes below 0, so decrementing at 0 stays at 0.
        acceptedHands = (acceptedHands + if (isIncrement) 1 else -1).coerceAtLeast(0)
    }

    fun metaDataValues(): LiveData<HMSMetaDataValues> = metaData

    fun roomParticipants() = participants

    fun participantUpdates(): LiveData<RoomParticipants> = participantUpdates

    fun peerCount(): LiveData<Int> = peerCount

    /**
     * Tutors always see the count.
     */
    fun isCountHidden() = session.value?.isCountHidden == Constants.Answer.YES.value && !isTutor()

    fun shouldFormatCount() = (peerCount.value ?: 0) >= 1000

    /** 1250 with one decimal gives "1.2k". */
    fun formatCount(count: Int, decimals: Int): String =
        if (count < 1000) count.toString() else "%.${decimals}fk".format(count / 100 / 10.0)

    fun setHandRaiseAccepted(accepted: Boolean) {
        handRaiseAccepted = accepted
    }

    fun sessionCount(): Int? = session.value?.sessionCount

    fun closeFragment(tag: String) {
        // Closes whichever panel is open, not only the one named by the tag.
        panel.value = null
    }

    fun setRoomVisible(visible: Boolean) {
        panel.value = if (visible) PANEL_PEOPLE else null
    }

    // Settings

    fun getSettingsObj(): HMSMetaDataValues = metaData.value ?: HMSMetaDataValues()

    fun getHmsMetaData(): LiveData<HMSMetaDataValues> = metaData

    fun setNotificationSoundEnabled(enabled: Boolean) {
        notificationSound = enabled
    }

    fun isNotificationSoundEnabled() = notificationSound

    fun setHandRaiseRequestAllowed(allowed: Boolean) {
        handRaiseAllowed = allowed
    }

    fun sendHandRaiseUpdate(allowed: Boolean) = updateSettings("hr", allowed)

    fun sendChatUpdate(enabled: Boolean) = updateSettings("chat", enabled)

    fun isWaitingRoomEnabled() = session.value?.isWaitingRoom == Constants.Answer.YES.value

    fun setPrivateChat(enabled: Boolean) {
        privateChat = enabled
    }

    fun isPrivateChatEnabled() = privateChat

    fun sendPrivateChatUpdate(enabled: Boolean) = updateSettings("pc", enabled)

    /** Whether the organisation lets the host turn private chat on (the settings panel's shared flag). */
    fun canEnablePrivateChat() = SettingsFragment.isPrivateChatAllowed()

    private fun updateSettings(key: String, value: Boolean) =
        call(dataManager.updateLiveSettings(sessionId, JsonObject().apply { addProperty(key, value) })) { data ->
            // answers may arrive out of order: take only the stored value of the key that was sent
            val stored = gson.fromJson(data, HMSMetaDataValues::class.java)
            val current = metaData.value ?: stored
            // Only the sent key is taken from the answer; the other two flags keep their current
            // values, and the blocked list always comes from the answer. For example, sending "pc"
            // while the current values are chat=false and hr=true keeps those two and takes pc and
            // blocked from the answer. If nothing was stored yet, the answer is used whole.
            metaData.value = HMSMetaDataValues(if (key == "chat") stored.chat else current.chat,
                if (key == "pc") stored.pc else current.pc, if (key == "hr") stored.hr else current.hr, stored.blocked)
        }

    fun switchCamera(type: Int) {
        cameraType.value = type
    }

    fun showSettings(show: Boolean) {
        panel.value = if (show) PANEL_SETTINGS else null
    }

    /** Leaves the room; the screen closes once the server has it. */
    fun leaveClass(tag: String) = call(dataManager.postLiveAction(sessionId, JsonObject().apply { addProperty("action", "leave") })) {
        // Both managers are detached before `left` is set. On failure, call() shows the error
        // instead and the screen stays open.
        CallManager.getInstance().attach(null)
        HmsManager.attach(null, null)
        left.value = true
    }

    // Polls

    val createdPollData = MutableLiveData<CreatedPollData?>()
    val isAnswerEnabled = MutableLiveData<Boolean>()
    val pollTimerLiveData = MutableLiveData<PollTimerEvent>()
    var pollState = false
    var isOrientationChanged = false
    var isPotrait = true
    var selectedPollType: Boolean? = false
    var hasActivePoll = false
        private set
    var isSelectedAnswerSaved = false
        private set
    private var pollResults: StudentPollResultsModel? = null
    private var savePollOption = true
    private var timer: CountDownTimer? = null
    private val actionTracker = ActionTracker()

    private fun showPoll(live: LiveRoom) {
        val poll = live.poll
        // The previous countdown is always cancelled, so repeated room loads never stack timers.
        timer?.cancel()
        if (poll == null) {
            hasActivePoll = false
            createdPollData.value = null
            return
        }
        live.pollResults?.let { pollResults = StudentPollResultsModel(it) }
        // A poll is active only while it has no results yet and has time left; a poll with results
        // shows them instead of asking for an answer.
        hasActivePoll = live.pollResults == null && poll.timeLeftMs > 0
        isAnswerEnabled.value = hasActivePoll
        createdPollData.value = poll
        if (hasActivePoll) {
            timer = object : CountDownTimer(poll.timeLeftMs, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Ticks once a second and passes the remaining milliseconds along with whole
                    // seconds, for example 4500 ms and 4 s.
                    pollTimerLiveData.value = PollTimerEvent.Tick(millisUntilFinished, millisUntilFinished / 1000)
                }

                override fun onFinish() {
                    hasActivePoll = false
                    pollTimerLiveData.value = PollTimerEvent.Finished
                    // When time runs out, the room is reloaded so that the poll's results arrive.
                    loadRoom()
                }
            }.start()
            // Only students have the polls panel opened for them automatically.
            if (isStudent()) panel.value = PANEL_POLLS
        }
    }

    fun getPollResultsModel() = pollResults

    fun setSelectedOptionSaved(saved: Boolean) {
        isSelectedAnswerSaved = saved
    }

    /** Keeps the user's answer to a poll (one per poll) until the poll's results come. */
    fun saveSelectedOption(option: SelectedPollOption) {
        // While saving is turned off, the answer is dropped.
        if (!savePollOption) return
        val others = pollResults?.pollOptionsList.orEmpty().filter { !it.pollId.equals(option.pollId, true) }
        // Any earlier answer with the same pollId, compared ignoring case, is replaced, and the
        // new answer goes first. For example, [b, a] plus a new answer to a gives [a-new, b].
        pollResults = StudentPollResultsModel(listOf(option) + others)
    }

    fun shouldSavePollOption(save: Boolean) {
        savePollOption = save
    }

    fun hidePolls(tag: String) {
        if (panel.value == PANEL_POLLS) panel.value = null
    }

    fun openWatermarkForParent(open: Boolean) {
        watermarkVisible.value = open
    }

    fun getActionTracker(): ActionTracker? = actionTracker

    fun getUserId() = dataManager.getUserId()

    /** Stops the countdown and sends the answer; the results come with the room once it is stored. */
    fun stopPolLTimer(answer: PollSubmitOptionData) {
        timer?.cancel()
        val body = JsonObject().apply {
            addProperty("selection", answer.selection)
            // timeLeft is sent only when the answer carries one.
            answer.timeLeftSeconds?.let { addProperty("timeLeft", it) }
        }
        call(dataManager.answerLivePoll(sessionId, answer.pollId, body)) {
            // The answer counts as saved only after the server accepts it; the room and
            // leaderboard are then refetched to show results and scores.
            setSelectedOptionSaved(true)
            loadRoom()
            loadLeaderboard()
        }
    }

    fun submitOption(option: OptionData) {
        // Only records an analytics event with the option's index; nothing is sent to the live
        // room.
        AnalyticsTracker.trackEvent("live_poll_option_click", hashMapOf("option" to option.index), getApplication())
    }

    fun loadLeaderboard() = call(dataManager.getLiveLeaderboard(sessionId)) { data ->
        leaderboard.value = ArrayList(gson.fromJson(data.getAsJsonArray("list"), Array<LeaderboardData>::class.java).toList())
    }

    // Course details of trial and demo classes

    val bannerVisibility = MutableLiveData<Boolean>()
    val courseDetailsResponse = MutableLiveData<CourseResponse>()
    private val courseDetailsLiveData = MutableLiveData<Course?>()
    private var course: Course? = null
    val loading = MutableLiveData<Boolean>()
    private val events = mutableListOf<String>()

    private fun loadCourse() = call(dataManager.getLiveCourse(sessionId)) { data ->
        courseDetailsResponse.value = CourseResponse(gson.fromJson(data, CourseData::class.java))
        // Marks loading and opens the course panel; updateLoadingState(false) later closes it.
        loading.value = true
        panel.value = PANEL_COURSE
    }

    fun logEvent(event: String) {
        // Events are kept in the order they were logged, for loggedEvents(), as well as sent to
        // analytics.
        events += event
        AnalyticsTracker.trackEvent(event, hashMapOf("session" to sessionId), getApplication())
    }

    fun loggedEvents(): List<String> = events

    /** False starts the class for a trial viewer: the course panel gives way to the class. */
    fun updateLoadingState(isLoading: Boolean) {
        loading.value = isLoading
        // The panel is closed only if the course panel is the one open.
        if (!isLoading && panel.value == PANEL_COURSE) panel.value = null
    }

    fun courseDetailsLiveData() = courseDetailsLiveData

    fun courseDetails() = course

    fun setCourse(course: Course) {
        this.course = course
    }

    fun isBannerHidden() = false

    private fun call(single: Single<JsonObject>, onError: (String) -> Unit = { error.value = it }, onData: (JsonObject) -> Unit) {
        disposables.add(single.subscribeOn(scheduler.io()).observeOn(scheduler.ui()).subscribe({ answer ->
            onData(answer.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject())
        }, { e -> onError((e as? RetrofitException)?.getErrorMessage() ?: e.message ?: "") }))
    }

    override fun onCleared() {
        // The countdown is stopped here too, so its onFinish cannot start a room load after the
        // requests are disposed.
        timer?.cancel()
        disposables.dispose()
    }

    companion object {
        const val PANEL_PEOPLE = "people"
        const val PANEL_POLLS = "polls"
        const val PANEL_SETTINGS = "settings"
        const val PANEL_COURSE = "course"
        const val PANEL_LEADERBOARD = "leaderboard"
        /**
         * Compared with a participant's requestStatus, so the match depends on where ACCEPTED sits
         * in MessageType's declaration order.
         */
        private val ACCEPTED = app.messages.MessageType.ACCEPTED.ordinal
    }
}
