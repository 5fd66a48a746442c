// Stand-in for the server's settings, device, content and notice endpoints (part of the server
// stand-in, see StubServer.kt). It keeps the user's e-mail, SMS and group-study flags on the user's
// row (read back by v2/users/me), the user's registered devices (removing one ends the session
// that asked), study topics and content items (filtered by topic or type, counted per topic,
// deleted by tutors), each user's view timestamps, the items a device keeps offline, and notices of
// a batch with their attachments; content and attachment files are served under files/.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.Instant
import java.time.format.DateTimeParseException
import java.util.concurrent.ConcurrentHashMap

/**
 * Tries the path-parameter routes first, through server.pathParams: content delete, content views
 * and notice reads. It then matches the exact "method path" string and gives null for anything
 * else. Devices, content items, views and offline lists are kept in memory for the life of this
 * object. The session map, batches and files belong to server and are shared with it. Settings are
 * all checked before any is written, so one bad value leaves the user row unchanged.
 */
class SettingsContentRoutes(seed: JsonObject, private val server: StubServer) {

    private fun rows(seed: JsonObject, key: String) = seed.getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty().toMutableList()

    /** {userId, deviceId} */
    private val devices = rows(seed, "devices")
    /** {id, name} */
    private val topics = rows(seed, "contentTopics")
    /** {id, topicId, title, type, fileUrl} */
    private val items = rows(seed, "contentItems")
    /** {id, batchId, title, description, createdAt, attachments: [{id, fileName, url}]} */
    private val notices = rows(seed, "notices")
    /** user id → content id → when the user last viewed it */
    private val views = ConcurrentHashMap<Int, MutableMap<String, String>>()
    /** user id → ids of the content items the user's device keeps offline, as last synced */
    val offlineKept = ConcurrentHashMap<Int, List<String>>()

    /** The ids of the user's registered devices. */
    fun devicesOf(userId: Int) = devices.filter { it.get("userId").asInt == userId }.mapNotNull { it.text("deviceId") }

    init {
        seed.getAsJsonObject("contentFiles")?.entrySet()?.forEach { (name, text) -> server.files.add(name, text) }
    }

    fun route(method: String, path: String, query: Map<String, String>, body: JsonObject, user: JsonObject, token: String?): JsonObject? {
        val userId = user.get("id").asInt
        server.pathParams("v2/content/{id}", path)?.takeIf { method == "DELETE" }?.let { return deleteContent(user, it.getValue("id")) }
        server.pathParams("v2/content/{id}/views", path)?.takeIf { method == "POST" }?.let { return view(userId, it.getValue("id"), body) }
        server.pathParams("v2/notices/{id}", path)?.takeIf { method == "GET" }?.let { return notice(userId, it.getValue("id")) }
        return when ("$method $path") {
            "PUT v2/users/settings" -> updateSettings(user, body)
            "POST v2/users/devices/remove" -> removeDevice(userId, body, token)
            "GET v2/content/topics" -> data(JsonArray().apply {
                topics.forEach { topic -> add(topic.deepCopy().apply {
                    addProperty("contentCount", items.count { it.text("topicId") == topic.text("id") })
                }) }
            })
            "GET v2/content" -> content(userId, query)
            "POST v2/content/offline/sync" -> sync(userId, body)
            else -> null
        }
    }

    private fun updateSettings(user: JsonObject, body: JsonObject): JsonObject {
        val given = SETTINGS.keys.filter { body.has(it) }
        if (given.isEmpty()) throw StubServer.HttpError(400, "No setting given", JsonObject().apply { addProperty("settings", "missing") })
        given.forEach { key ->
            val value = body.get(key)?.takeUnless { it.isJsonNull }?.asString?.toIntOrNull()
            if (value != 0 && value != 1) throw StubServer.HttpError(400, "A setting is 0 or 1", JsonObject().apply { addProperty(key, "invalid") })
        }
        given.forEach { key -> user.addProperty(SETTINGS.getValue(key), body.get(key).asInt) }
        return data(JsonObject().apply { SETTINGS.values.forEach { add(it, user.get(it)) } })
    }

    private fun removeDevice(userId: Int, body: JsonObject, token: String?): JsonObject {
        val deviceId = body.text("deviceId") ?: throw StubServer.HttpError(400, "No device given",
            JsonObject().apply { addProperty("deviceId", "missing") })
        val all = body.get("allDevices")?.asBoolean == true
        val removed = devices.filter { it.get("userId").asInt == userId && (all || it.text("deviceId") == deviceId) }
        if (removed.none { it.text("deviceId") == deviceId }) throw StubServer.HttpError(404, "This device is not registered")
        devices.removeAll(removed)
        if (all) server.sessions.values.removeAll { it == userId } else token?.let { server.sessions.remove(it) }
        return data(JsonObject().apply { addProperty("removed", removed.size) })
    }

    private fun content(userId: Int, query: Map<String, String>): JsonObject {
        val topicId = query["topicId"]
        if (topicId != null && topics.none { it.text("id") == topicId }) throw StubServer.HttpError(404, "No such topic")
        val type = query["type"]?.let { it.toIntOrNull() ?: throw StubServer.HttpError(400, "Invalid type",
            JsonObject().apply { addProperty("type", "invalid") }) }
        return data(JsonArray().apply {
            items.filter { (topicId == null || it.text("topicId") == topicId) && (type == null || it.get("type").asInt == type) }
                .forEach { item -> add(item.deepCopy().apply { addProperty("viewedAt", views[userId]?.get(item.text("id"))) }) }
        })
    }

    private fun find(id: String) = items.find { it.text("id") == id } ?: throw StubServer.HttpError(404, "No such content")

    private fun deleteContent(user: JsonObject, id: String): JsonObject {
        if (user.get("type").asInt != TUTOR) throw StubServer.HttpError(403, "Only tutors delete content")
        items.remove(find(id))
        views.values.forEach { it.remove(id) }
        return data(JsonObject().apply { addProperty("id", id) })
    }

    private fun view(userId: Int, id: String, body: JsonObject): JsonObject {
        find(id)
        val viewedAt = body.text("viewedAt")
        try {
            Instant.parse(viewedAt)
        } catch (e: RuntimeException) {
            throw StubServer.HttpError(400, "Invalid time", JsonObject().apply { addProperty("viewedAt", "invalid") })
        }
        views.getOrPut(userId) { ConcurrentHashMap() }[id] = viewedAt!!
        return data(JsonObject().apply { addProperty("viewedAt", viewedAt) })
    }

    private fun sync(userId: Int, body: JsonObject): JsonObject {
        val ids = body.getAsJsonArray("items")?.mapNotNull { it.asJsonObject.text("contentId") }
            ?: throw StubServer.HttpError(400, "No items given", JsonObject().apply { addProperty("items", "missing") })
        offlineKept[userId] = ids.filter { id -> items.any { it.text("id") == id } }
        return data(JsonObject().apply { addProperty("synced", offlineKept.getValue(userId).size) })
    }

    private fun notice(userId: Int, id: String): JsonObject {
        val notice = notices.find { it.text("id") == id }
        val batch = notice?.let { n -> server.batches.find { it.get("id").asInt == n.get("batchId").asInt } }
        if (batch == null || (batch.get("tutorUserId").asInt != userId &&
                batch.getAsJsonArray("studentUserIds").none { it.asInt == userId })) {
            throw StubServer.HttpError(404, "No such notice")
        }
        return data(notice!!.deepCopy())
    }

    private fun data(value: JsonElement) = JsonObject().apply { add("data", value) }

    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private companion object {
        const val TUTOR = 3
        /** Request key → the user row's flag. */
        val SETTINGS = mapOf("email" to "isEmailEnabled", "sms" to "isSmsEnabled", "isGroupStudyEnabled" to "isGroupStudyEnabled")
    }
}
