/*
 * Tracks a live room's participants and allowed connections, sends room actions as JSON messages
 * and carries in-app events between the room's screens. One instance serves the whole process.
 * attach hands it a sender, updateRoom refreshes the lists from the room, and the send methods
 * build messages that go out only while a sender is set. The allowed-connection map is held
 * statically and cleared whenever the sender is removed.
 */
package call

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.classplus.app.data.model.antmedia.RoomParticipants
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The live room's signalling outside 100ms rooms: the participants, the connections the host allowed
 * (one at a time), hand-raise and permission messages, and an event bus for the room's screens.
 * Messages go out through the sender that the live session sets ([attach]).
 */
class CallManager private constructor() {

    /** Delivers posted events to the registered subscribers. */
    class EventBus {
        /**
         * post walks a snapshot, so registering or unregistering during a delivery affects only
         * later posts.
         */
        private val subscribers = CopyOnWriteArrayList<(Any) -> Unit>()

        fun register(subscriber: (Any) -> Unit) {
            subscribers += subscriber
        }

        fun unregister(subscriber: (Any) -> Unit) {
            // Removal matches by equality, so pass the same lambda instance that was registered.
            subscribers -= subscriber
        }

        /**
         * Calls each subscriber in order on the caller's thread.
         */
        fun post(event: Any) = subscribers.forEach { it(event) }
    }

    private val eventBus = EventBus()
    val participantsList = CopyOnWriteArrayList<RoomParticipants>()
    /**
     * Set through value, so updateRoom has to run on the main thread.
     */
    private val peerCount = MutableLiveData<Int>()
    /**
     * While this is null, every send is dropped.
     */
    private var sender: ((JsonObject) -> Unit)? = null
    var isHybridChatEnabled = true
        private set

    /** Sets how room messages reach the server (null when the class is left). */
    fun attach(sender: ((JsonObject) -> Unit)?) {
        this.sender = sender
        if (sender == null) {
            participantsList.clear()
            connectionMap.clear()
        }
    }

    /** Replaces the participants and the allowed connections with the room's current ones. */
    fun updateRoom(participants: List<RoomParticipants>, connections: Collection<String>) {
        participantsList.clear()
        participantsList.addAll(participants)
        connectionMap.clear()
        // Only connection ids that match a participant are kept. With connections ["a", "x"] and
        // one participant whose connectionID is "a", the map holds only "a".
        connections.forEach { id -> participants.find { it.connectionID == id }?.let { connectionMap[id] = it } }
        peerCount.value = participants.size
    }

    fun getEventBus() = eventBus

    fun peerCountChanged(): LiveData<Int> = peerCount

    fun allParticipants(): CopyOnWriteArrayList<RoomParticipants> = participantsList

    /**
     * An empty map means no participant currently holds an allowed connection.
     */
    fun canAllowConnection(): Boolean = connectionMap.isEmpty()

    fun allowConnection(connectionId: String) = send("allow", connectionId)

    fun sendHandRaiseStatus(connectionId: String, status: Int) = send("handRaise", connectionId) { addProperty("status", status) }

    /**
     * Same message as sendHandRaiseStatus, with the status fixed to ACCEPTED_ON_MIC.
     */
    fun makeParticipantOnMic(connectionId: String) = send("handRaise", connectionId) { addProperty("status", ACCEPTED_ON_MIC) }

    /** Turns a room permission (98: chat) on or off, with the event text the room shows. */
    fun updatePermission(allowed: Boolean, type: Int, message: String) = send("permission", null) {
        addProperty("allowed", allowed)
        addProperty("type", type)
        addProperty("message", message)
    }

    fun setHybridChatEnabled(enabled: Boolean) {
        isHybridChatEnabled = enabled
    }

    /**
     * Builds {"action", an optional "connectionId", then the extras} and hands it to the sender; a
     * null connection id leaves the key out.
     */
    private fun send(action: String, connectionId: String?, extra: JsonObject.() -> Unit = {}) {
        sender?.invoke(JsonObject().apply {
            addProperty("action", action)
            connectionId?.let { addProperty("connectionId", it) }
            extra()
        })
    }

    companion object {
        /** The hand-raise status that puts a participant on the mic. */
        const val ACCEPTED_ON_MIC = 95

        private val instance = CallManager()
        /**
         * Kept in the companion, so every caller of getConnectionMap reads the same live map that
         * updateRoom and attach change.
         */
        private val connectionMap = ConcurrentHashMap<String, RoomParticipants>()

        /**
         * getInstance and getManager return the same single instance.
         */
        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getManager() = instance

        @JvmStatic
        fun getConnectionMap(): Map<String, RoomParticipants> = connectionMap
    }
}
