// Stand-in for the live-class part of the app's server (see StubServer.kt): the seed's "liveSessions"
// (upcoming, live and ended classes of a batch, with course details, trial flags, the room's roles,
// participants, chat messages and events, settings and polls) and "liveSettings" (the organisation's
// class sharing). Times in the seed are minutes/seconds from the server's start. It does the work
// itself: lists the classes a user may see, joins a user to a live class (a JOINED event), stores
// chat messages, blocks, role and hand-raise changes, allowed connections, pins, settings, leaving
// (a LEFT event) and poll answers (refused once the poll's countdown has ended), and computes poll
// results, class counts and the leaderboard from the stored answers. It serves each live class's
// HLS playlist under files/live/{id}.m3u8.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LiveRoutes(private val seed: JsonObject, private val users: List<JsonObject>, private val batches: List<JsonObject>, private val baseUrl: String) {

    private val startedAt = System.currentTimeMillis()
    private val sessions = seed.getAsJsonArray("liveSessions")?.map { it.asJsonObject }.orEmpty()
    private val orgSettings = seed.getAsJsonObject("liveSettings") ?: JsonObject()

    /** The HLS playlist of a class (a text the player reads), or null for any other path. */
    fun file(path: String): String? {
        val id = Regex("files/live/(\\d+)\\.m3u8").matchEntire(path)?.groupValues?.get(1)?.toInt() ?: return null
        val session = sessions.find { it.int("id") == id } ?: return null
        return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n" +
            (0 until (session.int("segments") ?: 3)).joinToString("") { "#EXTINF:4.0,\n$id-$it.ts\n" } +
            (if (status(session) == "ended") "#EXT-X-ENDLIST\n" else "")
    }

    fun route(method: String, path: String, query: Map<String, String>, body: JsonObject, user: JsonObject): JsonObject? {
        if (!path.startsWith("v2/live/sessions")) return null
        if ("$method $path" == "GET v2/live/sessions") return list(user, query)
        val parts = path.split('/')
        val session = sessions.find { it.int("id") == parts.getOrNull(3)?.toIntOrNull() }
            ?: throw StubServer.HttpError(404, "No such live class")
        if (!canSee(session, user)) throw StubServer.HttpError(403, "This class is not for you")
        return when ("$method ${parts.drop(4).joinToString("/")}") {
            "GET " -> data(details(session, user))
            "GET room" -> data(room(session, user))
            "POST actions" -> data(action(session, user, body))
            "PUT settings" -> data(updateSettings(session, user, body))
            "GET leaderboard" -> data(JsonObject().apply { add("list", leaderboard(session)) })
            "GET course" -> data(JsonObject().apply {
                add("course", session.get("course") ?: throw StubServer.HttpError(404, "This class has no course"))
            })
            else -> if (method == "POST" && parts.size == 7 && parts[4] == "polls" && parts[6] == "answers")
                data(answer(session, user, parts[5], body)) else null
        }
    }

    // The classes

    private fun isTutor(user: JsonObject) = user.int("type") == TUTOR

    private fun userId(user: JsonObject) = user.int("id")!!

    private fun canSee(session: JsonObject, user: JsonObject): Boolean {
        val batch = batches.find { it.int("id") == session.int("batchId") } ?: return false
        return if (isTutor(user)) session.int("tutorUserId") == userId(user)
        else batch.getAsJsonArray("studentUserIds").any { it.asInt == userId(user) }
    }

    private fun startTime(session: JsonObject) = startedAt + (session.int("startOffsetMin") ?: 0) * MINUTE

    private fun status(session: JsonObject): String {
        val now = System.currentTimeMillis()
        return when {
            session.get("ended")?.asBoolean == true || now >= startTime(session) + (session.int("durationMin") ?: 60) * MINUTE -> "ended"
            now >= startTime(session) -> "live"
            else -> "upcoming"
        }
    }

    /** The upcoming and live classes the user may see, soonest first, paged by offset and limit. */
    private fun list(user: JsonObject, query: Map<String, String>): JsonObject {
        val visible = sessions.filter { canSee(it, user) && status(it) != "ended" }.sortedBy { startTime(it) }
        val offset = query["offset"]?.toIntOrNull() ?: 0
        val limit = query["limit"]?.toIntOrNull() ?: 20
        val tutor = isTutor(user)
        val list = JsonArray()
        visible.drop(offset).take(limit).forEach { session ->
            val start = startTime(session)
            val live = status(session) == "live"
            val canEdit = if (tutor && !live) 1 else 0
            val tutorName = users.find { it.int("id") == session.int("tutorUserId") }?.text("name")
            list.add(JsonObject().apply {
                addProperty("id", session.int("id"))
                addProperty("title", session.text("title"))
                addProperty("courseText", session.text("courseText"))
                addProperty("scheduleTime", start)
                addProperty("maxEditTime", start - 5 * MINUTE)
                addProperty("isTrial", session.int("isTrial") ?: 0)
                addProperty("isAssignee", if (session.int("tutorUserId") == userId(user)) 1 else 0)
                if (tutor) add("upcomingDotMenu", JsonObject().apply { addProperty("canEdit", canEdit) })
                add("metadata", JsonObject().apply { addProperty("canEdit", canEdit) })
                add("liveCard", JsonObject().apply {
                    addProperty("text2", tutorName)
                    add("cta", JsonObject().apply {
                        addProperty("text", if (tutor) "Go live" else "Join")
                        add("deeplink", JsonObject().apply {
                            addProperty("screen", "UTIL_LIVE_CLASS")
                            addProperty("paramOne", session.int("id").toString())
                            addProperty("paramThree", "The class starts at ${SimpleDateFormat("hh:mm a", Locale.US).format(Date(start))}")
                        })
                    })
                })
                add("emblem1", emblem("LIVE", "#FFFFFF", "#E53935"))
                add("emblem2", emblem("Scheduled", "#333333", "#EEEEEE"))
                add("emblem3", emblem("Trial", "#FFFFFF", "#FB8C00"))
                if (tutor) add("emblem4", emblem("Assigned to $tutorName", "#000000", ""))
            })
        }
        return data(JsonObject().apply {
            addProperty("totalCount", visible.size)
            add("list", list)
        })
    }

    private fun emblem(text: String, color: String, bgColor: String) = JsonObject().apply {
        addProperty("text", text)
        addProperty("color", color)
        addProperty("bgColor", bgColor)
    }

    /** A class's details; a viewer of a live class joins its room. */
    private fun details(session: JsonObject, user: JsonObject): JsonObject {
        val status = status(session)
        if (status == "live") join(session, user)
        return JsonObject().apply {
            listOf("id", "title", "provider", "isTrial", "isWaitingRoom", "isZeroLag", "handRaiseLimit", "isCountHidden").forEach { key ->
                session.get(key)?.let { add(key, it) }
            }
            addProperty("status", status)
            addProperty("hlsUrl", "${baseUrl}files/live/${session.int("id")}.m3u8")
            addProperty("sessionCount", sessions.count { it.int("batchId") == session.int("batchId") })
            add("orgSettings", orgSettings)
        }
    }

    // The room

    private fun participants(session: JsonObject) = session.array("participants")

    private fun messages(session: JsonObject) = session.array("messages")

    private fun settings(session: JsonObject): JsonObject =
        session.getAsJsonObject("settings") ?: JsonObject().apply {
            addProperty("chat", true)
            addProperty("pc", false)
            addProperty("hr", true)
            session.add("settings", this)
        }

    private fun connectionId(userId: Int) = "c$userId"

    private fun participant(session: JsonObject, connectionId: String?): JsonObject =
        participants(session).map { it.asJsonObject }.find { connectionId(it.int("userId")!!) == connectionId }
            ?: throw StubServer.HttpError(404, "No such participant")

    private fun join(session: JsonObject, user: JsonObject) {
        if (participants(session).any { it.asJsonObject.int("userId") == userId(user) }) return
        participants(session).add(JsonObject().apply {
            addProperty("userId", userId(user))
            addProperty("role", if (isTutor(user)) "host" else "student")
        })
        event(session, user, "joined the class", JOINED)
    }

    private fun event(session: JsonObject, user: JsonObject, text: String, type: Int, allowed: Boolean = false) {
        messages(session).add(JsonObject().apply {
            addProperty("userId", userId(user))
            addProperty("message", text)
            addProperty("type", type)
            addProperty("isAllowed", allowed)
            addProperty("at", System.currentTimeMillis())
        })
    }

    private fun room(session: JsonObject, user: JsonObject): JsonObject {
        val settings = settings(session)
        val tutorId = session.int("tutorUserId")
        return JsonObject().apply {
            add("participants", JsonArray().apply {
                participants(session).map { it.asJsonObject }.forEach { p ->
                    val id = p.int("userId")!!
                    val person = users.find { it.int("id") == id }
                    add(JsonObject().apply {
                        addProperty("name", person?.text("name"))
                        addProperty("peerImageUrl", p.text("imageUrl"))
                        addProperty("userType", if (id == tutorId) 0 else 1)
                        addProperty("userId", id)
                        addProperty("connectionID", connectionId(id))
                        addProperty("role", p.text("role"))
                        p.text("handraiseStatus")?.let { status -> add("studentMetaData", JsonObject().apply { addProperty("handraiseStatus", status) }) }
                        addProperty("isHandRaiseRequested", p.get("isHandRaiseRequested")?.asBoolean == true)
                        addProperty("requestStatus", p.int("requestStatus") ?: -1)
                        addProperty("isMuted", p.get("isMuted")?.asBoolean != false)
                    })
                }
            })
            add("messages", JsonArray().apply {
                messages(session).map { it.asJsonObject }.forEach { m ->
                    val id = m.int("userId")!!
                    val type = m.int("type") ?: MESSAGE
                    add(JsonObject().apply {
                        addProperty("name", users.find { it.int("id") == id }?.text("name") ?: "")
                        addProperty("message", m.text("message"))
                        addProperty("time", SimpleDateFormat("hh:mm a", Locale.US).format(Date(m.get("at")?.asLong ?: startedAt)))
                        addProperty("isSenderATutor", id == tutorId)
                        addProperty("connectionID", connectionId(id))
                        addProperty("isAllowed", m.get("isAllowed")?.asBoolean == true)
                        addProperty("messageType", if (type == MESSAGE) (if (id == userId(user)) OUTGOING else INCOMING) else type)
                    })
                }
            })
            addProperty("pinnedMessage", session.text("pinnedMessage"))
            add("settings", settings.deepCopy().apply { add("blocked", session.array("blocked")) })
            add("connections", session.array("connections"))
            add("roles", session.array("roles"))
            poll(session)?.let { poll -> addPoll(this, session, poll, user) }
        }
    }

    private fun tutorOnly(user: JsonObject) {
        if (!isTutor(user)) throw StubServer.HttpError(403, "Only the class's tutor can do this")
    }

    private fun action(session: JsonObject, user: JsonObject, body: JsonObject): JsonObject {
        if (status(session) != "live") throw StubServer.HttpError(400, "The class is not live")
        val connection = body.text("connectionId")
        when (body.text("action")) {
            "message" -> {
                val text = body.text("message")?.trim().orEmpty()
                if (text.isEmpty()) throw StubServer.HttpError(400, "Type a message")
                if (session.array("blocked").any { it.asString == connectionId(userId(user)) }) throw StubServer.HttpError(403, "You are blocked")
                if (!isTutor(user) && settings(session).get("chat")?.asBoolean == false) throw StubServer.HttpError(403, "Chat is off")
                event(session, user, text, MESSAGE)
            }
            "block", "unblock" -> {
                tutorOnly(user)
                participant(session, connection)
                val blocked = session.array("blocked")
                blocked.removeAll { it.asString == connection }
                if (body.text("action") == "block") blocked.add(connection)
            }
            "role" -> {
                tutorOnly(user)
                val role = body.text("role")
                if (session.array("roles").none { it.asString == role }) throw StubServer.HttpError(400, "No such role")
                participant(session, connection).apply {
                    addProperty("role", role)
                    if (role == "studenthandraise") addProperty("handraiseStatus", "HR_ACC") else remove("handraiseStatus")
                }
            }
            "handRaiseMessage" -> {
                tutorOnly(user)
                participant(session, connectionId(body.text("userId")?.toIntOrNull() ?: -1)).remove("handraiseStatus")
            }
            "handRaise" -> {
                tutorOnly(user)
                participant(session, connection).apply {
                    when (body.int("status")) {
                        ON_MIC -> {
                            addProperty("requestStatus", ACCEPTED)
                            addProperty("isMuted", false)
                        }
                        else -> {
                            addProperty("isHandRaiseRequested", false)
                            addProperty("requestStatus", -1)
                            addProperty("isMuted", true)
                        }
                    }
                }
            }
            "allow" -> {
                tutorOnly(user)
                participant(session, connection)
                val connections = session.array("connections")
                if (connections.size() > 0) throw StubServer.HttpError(409, "Only one participant can be on the call at a time")
                connections.add(connection)
                messages(session).map { it.asJsonObject }
                    .filter { it.int("type") == REQUEST && connectionId(it.int("userId")!!) == connection }
                    .forEach { it.addProperty("isAllowed", true) }
            }
            "pin" -> {
                tutorOnly(user)
                session.addProperty("pinnedMessage", body.text("message"))
            }
            "permission" -> {
                tutorOnly(user)
                val allowed = body.get("allowed")?.asBoolean == true
                if (body.int("type") == PERMISSION) settings(session).addProperty("chat", allowed)
                event(session, user, body.text("message") ?: "", PERMISSION, allowed)
            }
            "leave" -> {
                participants(session).removeAll { it.asJsonObject.int("userId") == userId(user) }
                session.array("connections").remove(com.google.gson.JsonPrimitive(connectionId(userId(user))))
                event(session, user, "left the class", LEFT)
            }
            else -> throw StubServer.HttpError(400, "Unknown action")
        }
        return JsonObject()
    }

    private fun updateSettings(session: JsonObject, user: JsonObject, body: JsonObject): JsonObject {
        tutorOnly(user)
        val settings = settings(session)
        listOf("chat", "pc", "hr").forEach { key -> body.get(key)?.let { settings.add(key, it) } }
        return settings.deepCopy().apply { add("blocked", session.array("blocked")) }
    }

    // Polls

    private fun pollStart(poll: JsonObject) = startedAt + (poll.int("startOffsetSec") ?: 0) * 1000L

    private fun pollEnd(poll: JsonObject) = pollStart(poll) + (poll.int("durationSec") ?: 60) * 1000L

    /** The class's latest poll that has started. */
    private fun poll(session: JsonObject) =
        session.array("polls").map { it.asJsonObject }.filter { pollStart(it) <= System.currentTimeMillis() }.maxByOrNull { pollStart(it) }

    private fun isCorrect(poll: JsonObject, answer: JsonObject) = if (answer.int("selection") == poll.int("correctAnswer")) 1 else 0

    private fun addPoll(room: JsonObject, session: JsonObject, poll: JsonObject, user: JsonObject) {
        val answers = poll.array("answers").map { it.asJsonObject }
        val now = System.currentTimeMillis()
        val own = answers.find { it.int("userId") == userId(user) }
        val showResults = now >= pollEnd(poll) || own != null || isTutor(user)
        val options = poll.array("options").map { it.asString }
        room.add("poll", JsonObject().apply {
            addProperty("pollId", poll.text("pollId"))
            addProperty("question", poll.text("question"))
            addProperty("kind", poll.text("kind") ?: "single")
            addProperty("correctAnswer", poll.int("correctAnswer"))
            addProperty("timeLeftMs", (pollEnd(poll) - now).coerceAtLeast(0))
            add("optionList", JsonArray().apply {
                options.forEachIndexed { index, text ->
                    add(JsonObject().apply {
                        addProperty("index", index)
                        addProperty("text", text)
                        if (showResults) addProperty("votes", answers.count { it.int("selection") == index })
                    })
                }
            })
        })
        if (!showResults) return
        val pollId = poll.text("pollId")
        room.add("pollResults", JsonArray().apply {
            (listOfNotNull(own) + answers.filter { it !== own }).forEach { answer ->
                add(JsonObject().apply {
                    addProperty("selection", answer.int("selection"))
                    addProperty("pollId", pollId)
                    addProperty("isCorrect", isCorrect(poll, answer))
                })
            }
            if (now >= pollEnd(poll)) participants(session).map { it.asJsonObject.int("userId")!! }
                .filter { id -> id != session.int("tutorUserId") && answers.none { it.int("userId") == id } }
                .forEach { _ ->
                    add(JsonObject().apply {
                        addProperty("pollId", pollId)
                        addProperty("isCorrect", -1)
                    })
                }
        })
    }

    private fun answer(session: JsonObject, user: JsonObject, pollId: String, body: JsonObject): JsonObject {
        val poll = session.array("polls").map { it.asJsonObject }.find { it.text("pollId") == pollId }
            ?: throw StubServer.HttpError(404, "No such poll")
        if (isTutor(user)) throw StubServer.HttpError(403, "Only students answer polls")
        if (System.currentTimeMillis() >= pollEnd(poll)) throw StubServer.HttpError(400, "The poll is over")
        val selection = body.int("selection")
        if (selection == null || selection !in 0 until poll.array("options").size()) throw StubServer.HttpError(400, "Choose an option")
        if (poll.array("answers").any { it.asJsonObject.int("userId") == userId(user) }) throw StubServer.HttpError(400, "You have answered this poll")
        poll.array("answers").add(JsonObject().apply {
            addProperty("userId", userId(user))
            addProperty("selection", selection)
        })
        return JsonObject().apply { addProperty("isCorrect", if (selection == poll.int("correctAnswer")) 1 else 0) }
    }

    /** Students by correct answers (then fewest wrong) over the class's polls; equal scores share a rank. */
    private fun leaderboard(session: JsonObject): JsonArray {
        val scores = HashMap<Int, IntArray>()
        session.array("polls").map { it.asJsonObject }.forEach { poll ->
            poll.array("answers").map { it.asJsonObject }.forEach { answer ->
                val score = scores.getOrPut(answer.int("userId")!!) { IntArray(2) }
                if (isCorrect(poll, answer) == 1) score[0]++ else score[1]++
            }
        }
        val sorted = scores.entries.sortedWith(compareBy({ -it.value[0] }, { it.value[1] }, { it.key }))
        return JsonArray().apply {
            sorted.forEachIndexed { index, (id, score) ->
                val rank = sorted.indexOfFirst { it.value.contentEquals(score) } + 1
                add(JsonObject().apply {
                    addProperty("userId", id.toString())
                    addProperty("name", users.find { it.int("id") == id }?.text("name"))
                    addProperty("correctAnswers", score[0])
                    addProperty("wrongAnswers", score[1])
                    addProperty("rank", rank)
                })
            }
        }
    }

    // Helpers

    private fun data(value: JsonElement) = JsonObject().apply { add("data", value) }

    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.int(key: String): Int? = get(key)?.takeUnless { it.isJsonNull }?.asInt

    private fun JsonObject.array(key: String): JsonArray = getAsJsonArray(key) ?: JsonArray().also { add(key, it) }

    companion object {
        private const val TUTOR = 3
        private const val MINUTE = 60_000L
        // chat rows: the app's MessageType ordinals and raw event codes
        private const val MESSAGE = -1
        private const val INCOMING = 0
        private const val OUTGOING = 1
        private const val JOINED = 2
        private const val LEFT = 3
        private const val ACCEPTED = 5
        private const val REQUEST = 93
        private const val ON_MIC = 95
        private const val PERMISSION = 98
    }
}
