// Stand-in for the app's server (part of StubServer): a batch's settings for its owner and
// co-owners. It stores the archive state (a request that isn't forced changes nothing for a batch
// with students and asks the app to confirm), the co-owners' permissions (stored for the batch and
// every co-owner, so batch details read them back), co-owner removal, batch deletion (the batch
// leaves every list), the batch's tabs in their order with their switches (the locked tab stays
// first and on), and lists the batch's students. Writes other than archive and tab order are the
// owner's alone.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class BatchSettingsRoutes(
    private val seed: JsonObject,
    private val users: List<JsonObject>,
    private val batches: MutableList<JsonObject>,
    private val coowners: MutableList<JsonObject>,
    private val pathParams: (String, String) -> Map<String, String>?,
) {
    /** {batchId, isArchived, testPermission, studentManagementPermission, tabs: [{id, label, isActive}]}; made on first use. */
    private val settings = seed.getAsJsonArray("batchSettings")?.map { it.asJsonObject }.orEmpty().toMutableList()
    /** {id, label}: the tabs a batch starts with, all on. */
    private val defaultTabs = seed.getAsJsonArray("batchTabs")?.map { it.asJsonObject }.orEmpty()

    fun route(method: String, path: String, body: JsonObject, user: JsonObject): JsonObject? {
        if ("$method $path" == "POST v2/batch-settings/archive") return archive(body, user)
        pathParams("v2/batch-settings/{batchId}/coowners", path)?.takeIf { method == "DELETE" }?.let { return removeCoowner(it["batchId"]!!, body, user) }
        pathParams("v2/batch-settings/{code}", path)?.let {
            val batch = batchFor(it["code"]!!, user)
            return when (method) {
                "GET" -> data(settingsModel(batch))
                "DELETE" -> deleteBatch(batch, user)
                else -> null
            }
        }
        val params = pathParams("v2/batch-settings/{code}/{action}", path) ?: return null
        val code = params["code"]!!
        return when ("$method ${params["action"]}") {
            "PATCH permissions" -> updatePermissions(batchFor(code, user), body, user)
            "GET tabs" -> data(JsonObject().apply { add("tabs", settingsOf(batchFor(code, user)).getAsJsonArray("tabs")) })
            "PUT tabs" -> saveTabs(batchFor(code, user), body)
            "GET students" -> data(JsonObject().apply {
                add("students", JsonArray().apply {
                    batchFor(code, user).getAsJsonArray("studentUserIds")?.mapNotNull { id -> users.find { id(it) == id.asInt } }?.forEach { student ->
                        add(JsonObject().apply {
                            addProperty("studentId", id(student))
                            add("name", student.get("name"))
                            student.get("imageUrl")?.let { add("imageUrl", it) }
                        })
                    }
                })
            })
            else -> null
        }
    }

    private fun id(row: JsonObject, key: String = "id") = row.get(key).asInt

    private fun isOwner(batch: JsonObject, user: JsonObject) = id(batch, "tutorUserId") == id(user)

    /** The batch, for its owner and co-owners. */
    private fun batchFor(code: String, user: JsonObject): JsonObject {
        val batch = batches.find { it.get("batchCode").asString == code } ?: throw StubServer.HttpError(404, "No such batch")
        if (!isOwner(batch, user) && coowners.none { id(it, "batchId") == id(batch) && id(it, "userId") == id(user) }) {
            throw StubServer.HttpError(403, "Only the batch's owner and co-owners can change its settings")
        }
        return batch
    }

    private fun ownerOnly(batch: JsonObject, user: JsonObject) {
        if (!isOwner(batch, user)) throw StubServer.HttpError(403, "Only the batch's owner can do this")
    }

    private fun settingsOf(batch: JsonObject): JsonObject = settings.find { id(it, "batchId") == id(batch) } ?: JsonObject().apply {
        val coowner = coowners.firstOrNull { id(it, "batchId") == id(batch) }
        addProperty("batchId", id(batch))
        addProperty("isArchived", 0)
        addProperty("testPermission", coowner?.get("testPermission")?.asInt ?: 0)
        addProperty("studentManagementPermission", coowner?.get("studentManagementPermission")?.asInt ?: 0)
        add("tabs", JsonArray().apply { defaultTabs.forEach { add(it.deepCopy().apply { addProperty("isActive", 1) }) } })
        settings += this
    }

    private fun settingsModel(batch: JsonObject) = JsonObject().apply {
        val row = settingsOf(batch)
        addProperty("batchId", id(batch))
        add("batchCode", batch.get("batchCode"))
        add("name", batch.get("name"))
        add("ownerId", batch.get("tutorUserId"))
        add("isArchived", row.get("isArchived"))
        add("coownerSettings", JsonObject().apply {
            PERMISSIONS.forEach { add(it, row.get(it)) }
        })
        add("coowners", JsonArray().apply {
            coowners.filter { id(it, "batchId") == id(batch) }.mapNotNull { c -> users.find { id(it) == id(c, "userId") } }.forEach { user ->
                add(JsonObject().apply {
                    addProperty("id", id(user))
                    add("name", user.get("name"))
                    add("mobile", user.get("mobile"))
                })
            }
        })
    }

    private fun flag(body: JsonObject, key: String): Int = body.get(key)?.takeUnless { it.isJsonNull }?.asInt?.takeIf { it == 0 || it == 1 }
        ?: throw StubServer.HttpError(400, "$key must be 0 or 1")

    private fun archive(body: JsonObject, user: JsonObject): JsonObject {
        val batch = batchFor(body.get("batchCode")?.takeUnless { it.isJsonNull }?.asString ?: throw StubServer.HttpError(400, "batchCode is required"), user)
        val isArchive = flag(body, "isArchive")
        val forced = flag(body, "isForcefully") == 1
        val row = settingsOf(batch)
        if (row.get("isArchived").asInt == isArchive) {
            throw StubServer.HttpError(400, if (isArchive == 1) "The batch is already archived" else "The batch is already active")
        }
        val students = batch.getAsJsonArray("studentUserIds")?.size() ?: 0
        val confirm = !forced && students > 0
        if (!confirm) row.addProperty("isArchived", isArchive)
        return data(JsonObject().apply {
            addProperty("isConfirmationRequired", if (confirm) 1 else 0)
            addProperty("isArchived", row.get("isArchived").asInt)
            if (confirm) addProperty("message", if (isArchive == 1) "$students students of this batch will no longer see it. Archive it?"
                else "$students students of this batch will see it again. Unarchive it?")
        })
    }

    private fun updatePermissions(batch: JsonObject, body: JsonObject, user: JsonObject): JsonObject {
        ownerOnly(batch, user)
        if (body.size() == 0 || body.keySet().any { it !in PERMISSIONS }) throw StubServer.HttpError(400, "Unknown permission")
        val row = settingsOf(batch)
        body.keySet().forEach { key ->
            val value = flag(body, key)
            row.addProperty(key, value)
            coowners.filter { id(it, "batchId") == id(batch) }.forEach { it.addProperty(key, value) }
        }
        return message("Permission updated")
    }

    private fun removeCoowner(batchId: String, body: JsonObject, user: JsonObject): JsonObject {
        val batch = batches.find { it.get("id").asString == batchId } ?: throw StubServer.HttpError(404, "No such batch")
        ownerOnly(batch, user)
        val coownerId = body.get("coownerId")?.takeUnless { it.isJsonNull }?.asInt
        val row = coowners.find { id(it, "batchId") == id(batch) && id(it, "userId") == coownerId } ?: throw StubServer.HttpError(404, "No such co-owner")
        coowners.remove(row)
        return message("${users.find { id(it) == coownerId }?.get("name")?.asString ?: "The co-owner"} was removed from the batch")
    }

    private fun deleteBatch(batch: JsonObject, user: JsonObject): JsonObject {
        ownerOnly(batch, user)
        batches.remove(batch)
        coowners.removeAll { id(it, "batchId") == id(batch) }
        settings.removeAll { id(it, "batchId") == id(batch) }
        return message("Batch deleted")
    }

    /** The stored tabs in the order given, each on or off; the locked tab stays where it is and on. */
    private fun saveTabs(batch: JsonObject, body: JsonObject): JsonObject {
        val row = settingsOf(batch)
        val stored = row.getAsJsonArray("tabs").map { it.asJsonObject }
        val given = body.getAsJsonArray("tabs")?.map { it.asJsonObject } ?: throw StubServer.HttpError(400, "tabs are required")
        val ids = given.map { it.get("id")?.takeUnless { id -> id.isJsonNull }?.asInt }
        if (ids.sortedBy { it } != stored.map { id(it) }.sortedBy { it }) throw StubServer.HttpError(400, "The tabs must be the batch's tabs, each once")
        val tabs = JsonArray()
        given.forEachIndexed { index, tab ->
            val old = stored.first { id(it) == id(tab) }
            val locked = id(old) == LOCKED
            if (locked && stored.indexOf(old) != index) throw StubServer.HttpError(400, "${old.get("label").asString} can't be moved")
            val active = if (locked) 1 else flag(tab, "isActive")
            tabs.add(old.deepCopy().apply { addProperty("isActive", active) })
        }
        row.add("tabs", tabs)
        return message("Tab order saved")
    }

    private fun message(text: String) = JsonObject().apply { addProperty("message", text) }

    private fun data(value: JsonElement) = JsonObject().apply { add("data", value) }

    private companion object {
        val PERMISSIONS = listOf("testPermission", "studentManagementPermission")
        const val LOCKED = Int.MAX_VALUE
    }
}
