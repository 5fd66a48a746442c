// Stand-in server's profile endpoints (part of StubServer): a user's profile with its tabs, the
// info sections built from the seed's section definitions ("profileSections") and the stored
// values ("profileValues", the user rows for name, mobile and e-mail), parents and linked students
// computed from the users, section saves validated by field type, document uploads stored and
// served under files/ (the seed's under "profileFiles"), and a student's batches with progress
// ("batchContent", "batchProgress").
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Locale

/**
 * Answers the profile routes under v2/users/<id>/ and returns null for any other path, so another
 * route table can take it. The path is split into segments, and the id is looked up among the seed
 * users and the parents added at runtime. The rest of the path must match the ROUTES patterns
 * before the view check runs, so an unknown sub-path gives null rather than 403. Writes need edit
 * rights, meaning the user themselves or a tutor. They change the shared user rows, the
 * "profileValues" rows, the files object, addedUsers and batchProgress in place, and every answer
 * is wrapped under "data".
 */
class ProfileRoutes(
    seed: JsonObject,
    private val users: List<JsonObject>,
    private val batches: List<JsonObject>,
    private val files: JsonObject,
    private val baseUrl: () -> String,
) {
    private val tabs = seed.getAsJsonArray("profileTabs")?.map { it.asJsonObject }.orEmpty()
    private val sections = seed.getAsJsonArray("profileSections")?.map { it.asJsonObject }.orEmpty()
    private val values = seed.getAsJsonObject("profileValues") ?: JsonObject()
    private val batchContent = seed.getAsJsonArray("batchContent")?.map { it.asJsonObject }.orEmpty()
    private val batchProgress = seed.getAsJsonArray("batchProgress")?.map { it.asJsonObject }.orEmpty().toMutableList()
    /** Parents created by "add parent" (the seed's users are a fixed list). */
    private val addedUsers = mutableListOf<JsonObject>()

    init {
        // the seed's uploaded documents, served under files/ with the others
        seed.getAsJsonObject("profileFiles")?.entrySet()?.forEach { (name, content) -> files.add(name, content) }
    }

    private fun allUsers() = users + addedUsers

    fun route(method: String, path: String, body: JsonObject, viewer: JsonObject): JsonObject? {
        val parts = path.split('/')
        if (parts.size < 4 || parts[0] != "v2" || parts[1] != "users") return null
        val target = parts[2].toIntOrNull()?.let { id -> allUsers().find { it.int("id") == id } } ?: return null
        val rest = parts.drop(3).joinToString("/")
        if (ROUTES.none { rest.matches(it) }) return null
        if (!canView(viewer, target)) throw StubServer.HttpError(403, "You can't see this profile")
        return when {
            method == "GET" && rest == "profile" -> data(profile(viewer, target))
            method == "GET" && rest == "profile/info" -> data(info(viewer, target))
            method == "POST" && rest.startsWith("profile/sections/") -> {
                requireEdit(viewer, target)
                data(saveSection(target, rest.substringAfterLast('/').toIntOrNull(), body))
            }
            method == "POST" && rest == "profile/documents" -> {
                requireEdit(viewer, target)
                data(upload(target, body))
            }
            method == "POST" && rest == "parents" -> {
                if (!canAdd(viewer, target)) throw StubServer.HttpError(403, "You can't add parents here")
                data(addParent(target, body))
            }
            method == "DELETE" && rest.startsWith("parents/") -> {
                requireEdit(viewer, target)
                data(removeParent(target, rest.substringAfterLast('/').toIntOrNull()))
            }
            method == "GET" && rest == "batches/progress" -> data(JsonObject().apply { add("batches", batchesOf(target)) })
            method == "POST" && rest.matches(Regex("batches/\\d+/notifications")) -> {
                requireEdit(viewer, target)
                data(setNotifications(target, rest.split('/')[1].toInt(), body))
            }
            else -> null
        }
    }

    // --- who may do what

    private fun canView(viewer: JsonObject, target: JsonObject): Boolean = viewer.int("id") == target.int("id") ||
        viewer.int("type") == TUTOR || isParentOf(viewer, target) || isParentOf(target, viewer)

    private fun canEdit(viewer: JsonObject, target: JsonObject) = viewer.int("id") == target.int("id") || viewer.int("type") == TUTOR

    private fun canAdd(viewer: JsonObject, target: JsonObject) = canEdit(viewer, target) && target.int("type") == STUDENT

    private fun requireEdit(viewer: JsonObject, target: JsonObject) {
        if (!canEdit(viewer, target)) throw StubServer.HttpError(403, "You can't change this profile")
    }

    private fun children(parent: JsonObject): JsonArray? = parent.getAsJsonObject("details")?.getAsJsonArray("children")

    private fun studentId(student: JsonObject) = student.getAsJsonObject("details")?.get("studentId")?.asInt

    private fun isParentOf(parent: JsonObject, student: JsonObject): Boolean = parent.int("type") == PARENT &&
        studentId(student) != null && children(parent)?.any { it.asJsonObject.int("studentId") == studentId(student) } == true

    // --- profile and info

    private fun profile(viewer: JsonObject, target: JsonObject) = JsonObject().apply {
        add("user", target.deepCopy().apply { remove("details") })
        add("tabs", JsonArray().apply {
            tabs.filter { tab -> tab.getAsJsonArray("userTypes")?.any { it.asInt == target.int("type") } != false }
                .forEach { add(it.deepCopy().apply { remove("userTypes") }) }
        })
        flags(viewer, target)
    }

    private fun JsonObject.flags(viewer: JsonObject, target: JsonObject) {
        val edit = canEdit(viewer, target)
        addProperty("canEdit", if (edit) 1 else 0)
        addProperty("canAdd", if (canAdd(viewer, target)) 1 else 0)
        addProperty("readOnly", if (edit) 0 else 1)
    }

    private fun sectionsOf(target: JsonObject) =
        sections.filter { section -> section.getAsJsonArray("userTypes")?.any { it.asInt == target.int("type") } != false }

    private fun info(viewer: JsonObject, target: JsonObject) = JsonObject().apply {
        val edit = canEdit(viewer, target)
        add("sections", JsonArray().apply {
            sectionsOf(target).forEach { section ->
                add(section.deepCopy().apply {
                    remove("userTypes"); remove("fields"); remove("source")
                    if (!edit) addProperty("isValueEditable", 0)
                    add("subSections", when (section.text("source")) {
                        "parents" -> parentRows(target, edit)
                        "students" -> studentRows(target)
                        else -> JsonArray().apply { fields(section).forEach { add(fieldRow(target, it)) } }
                    })
                })
            }
        })
        flags(viewer, target)
    }

    private fun fields(section: JsonObject) = section.getAsJsonArray("fields")?.map { it.asJsonObject }.orEmpty()

    private fun fieldRow(target: JsonObject, field: JsonObject) = field.deepCopy().apply {
        val value = valueOf(target, field.text("key").orEmpty())
        if (value == null) remove("value") else addProperty("value",
            if (field.text("type") == DOCUMENT && value.startsWith("files/")) baseUrl() + value else value)
    }

    private fun valueOf(target: JsonObject, key: String): String? = when (key) {
        in USER_KEYS -> target.text(key)
        else -> values.getAsJsonObject(target.int("id").toString())?.text(key)
    }

    private fun store(target: JsonObject, key: String, value: String?) {
        when (key) {
            "new_email_id" -> if (!value.isNullOrEmpty()) target.addProperty("email", value)
            in USER_KEYS -> target.addProperty(key, value)
            else -> {
                val id = target.int("id").toString()
                val row = values.getAsJsonObject(id) ?: JsonObject().also { values.add(id, it) }
                if (value.isNullOrEmpty()) row.remove(key) else row.addProperty(key, value)
            }
        }
    }

    /** The student's parents, padded with empty rows to two (an empty row offers "add parent"). */
    private fun parentRows(student: JsonObject, edit: Boolean) = JsonArray().apply {
        val parents = allUsers().filter { isParentOf(it, student) }
        parents.forEach { parent ->
            add(JsonObject().apply {
                addProperty("id", parent.int("id"))
                addProperty("subSectionName", parent.text("name"))
                addProperty("value", parent.text("mobile"))
                addProperty("value2", parent.text("email"))
                addProperty("iconUrl", parent.text("imageUrl"))
                addProperty("type", "PARENT")
                addProperty("isValueEditable", if (edit) 1 else 0)
            })
        }
        repeat(MAX_PARENTS - parents.size) {
            add(JsonObject().apply { addProperty("type", "PARENT"); addProperty("isValueEditable", if (edit) 1 else 0) })
        }
    }

    /** A parent's children, or the students of a tutor's batches. */
    private fun studentRows(target: JsonObject) = JsonArray().apply {
        val students = when (target.int("type")) {
            PARENT -> allUsers().filter { isParentOf(target, it) }
            TUTOR -> {
                val ids = batches.filter { it.int("tutorUserId") == target.int("id") }
                    .flatMap { batch -> batch.getAsJsonArray("studentUserIds").map { it.asInt } }.toSet()
                allUsers().filter { it.int("id") in ids }
            }
            else -> emptyList()
        }
        students.forEach { student ->
            add(JsonObject().apply {
                addProperty("id", student.int("id"))
                addProperty("subSectionName", student.text("mobile"))
                addProperty("value", student.text("name"))
                addProperty("iconUrl", student.text("imageUrl"))
                addProperty("type", "STUDENT")
            })
        }
    }

    // --- writes

    private fun saveSection(target: JsonObject, sectionId: Int?, body: JsonObject): JsonObject {
        val section = sectionsOf(target).find { it.int("sectionId") == sectionId && it.text("source") == null }
            ?: throw StubServer.HttpError(404, "No such section")
        if (section.int("isValueEditable") != 1) throw StubServer.HttpError(403, "This section can't be changed")
        val defs = fields(section).associateBy { it.text("key").orEmpty() }
        val changes = body.getAsJsonArray("fields")?.map { it.asJsonObject }.orEmpty().map { change ->
            val key = change.text("key").orEmpty()
            val field = defs[key] ?: throw invalid(key, "Unknown field $key")
            key to check(target, field, change.text("value")?.trim()?.removePrefix(baseUrl()))
        }
        changes.forEach { (key, value) -> store(target, key, value) }
        return JsonObject().apply { add("subSections", JsonArray().apply { fields(section).forEach { add(fieldRow(target, it)) } }) }
    }

    /** The value if the field takes it, else a 400 with the field's message. */
    private fun check(target: JsonObject, field: JsonObject, value: String?): String? {
        val key = field.text("key").orEmpty()
        val label = field.text("subSectionName") ?: key
        if (field.int("isValueEditable") != 1) {
            if (value.orEmpty() != valueOf(target, key).orEmpty()) throw invalid(key, "$label can't be changed")
            return value
        }
        if (value.isNullOrEmpty()) {
            if (field.int("isMandatory") == 1) throw invalid(key, "$label is required")
            return value
        }
        val ok = when (field.text("type")) {
            "EMAIL" -> EMAIL.matches(value)
            "MOBILE" -> value.length == 10 && value.all { it.isDigit() }
            "NUMBER" -> value.all { it.isDigit() }
            "PERCENT" -> value.toDoubleOrNull()?.let { it in 0.0..100.0 } == true
            "DATE" -> isDate(value)
            "RADIO", "DROPDOWN" -> field.getAsJsonArray("options")?.any { it.asString == value } == true
            DOCUMENT -> value.startsWith("files/") && files.has(value.removePrefix("files/"))
            else -> true
        }
        if (!ok) throw invalid(key, when (field.text("type")) {
            "EMAIL" -> "Enter a valid e-mail id"
            "MOBILE" -> "Enter a valid 10-digit mobile number"
            "NUMBER" -> "$label must be a whole number"
            "PERCENT" -> "$label must be a percentage from 0 to 100"
            "DATE" -> "$label must be a date (yyyy-MM-dd)"
            DOCUMENT -> "$label must be an uploaded file"
            else -> "Choose one of the options for $label"
        })
        return value
    }

    private fun isDate(value: String) = try {
        SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }.parse(value) != null && value.length == 10
    } catch (e: ParseException) {
        false
    }

    private fun invalid(key: String, message: String) =
        StubServer.HttpError(400, message, JsonObject().apply { addProperty(key, "invalid") })

    private fun upload(target: JsonObject, body: JsonObject): JsonObject {
        val key = body.text("key").orEmpty()
        val field = sectionsOf(target).flatMap { fields(it) }.find { it.text("key") == key && it.text("type") == DOCUMENT }
            ?: throw invalid("key", "No document field $key")
        if (field.int("isValueEditable") != 1) throw invalid(key, "${field.text("subSectionName")} can't be changed")
        val bytes = try {
            Base64.getDecoder().decode(body.text("content").orEmpty())
        } catch (e: IllegalArgumentException) {
            throw invalid("content", "The file could not be read")
        }
        if (bytes.isEmpty()) throw invalid("content", "The file is empty")
        val name = body.text("fileName").orEmpty().replace(Regex("[^A-Za-z0-9._-]"), "_").ifEmpty { key }
        val path = "profile/${target.int("id")}/$name"
        files.addProperty(path, String(bytes, Charsets.UTF_8))
        store(target, key, "files/$path")
        return JsonObject().apply { addProperty("url", baseUrl() + "files/" + path) }
    }

    private fun addParent(student: JsonObject, body: JsonObject): JsonObject {
        val name = body.text("name")?.trim().orEmpty()
        val mobile = body.text("mobile")?.trim().orEmpty()
        if (name.isEmpty()) throw invalid("name", "Enter the parent's name")
        if (mobile.length != 10 || !mobile.all { it.isDigit() }) throw invalid("mobile", "Enter a valid 10-digit mobile number")
        if (allUsers().count { isParentOf(it, student) } >= MAX_PARENTS) throw invalid("mobile", "Only two parents can be added")
        val existing = allUsers().find { it.text("mobile") == mobile }
        if (existing != null && existing.int("type") != PARENT) throw invalid("mobile", "This number belongs to another account")
        if (existing != null && isParentOf(existing, student)) throw invalid("mobile", "This parent is already added")
        val parent = existing ?: JsonObject().apply {
            addProperty("id", allUsers().maxOf { it.int("id") ?: 0 } + 1)
            addProperty("name", name)
            addProperty("type", PARENT)
            addProperty("countryExt", student.text("countryExt"))
            addProperty("mobile", mobile)
            addProperty("email", "")
            add("details", JsonObject())
        }.also { addedUsers += it }
        val details = parent.getAsJsonObject("details") ?: JsonObject().also { parent.add("details", it) }
        val list = details.getAsJsonArray("children") ?: JsonArray().also { details.add("children", it) }
        list.add(JsonObject().apply { addProperty("studentId", studentId(student)); addProperty("name", student.text("name")) })
        return JsonObject().apply { addProperty("parentId", parent.int("id")) }
    }

    private fun removeParent(student: JsonObject, parentId: Int?): JsonObject {
        val parent = allUsers().find { it.int("id") == parentId && isParentOf(it, student) }
            ?: throw StubServer.HttpError(404, "No such parent")
        val list = children(parent)!!
        list.remove(list.first { it.asJsonObject.int("studentId") == studentId(student) })
        return JsonObject().apply { addProperty("parentId", parentId) }
    }

    // --- batches

    private fun batchesOf(student: JsonObject) = JsonArray().apply {
        batches.filter { batch -> batch.getAsJsonArray("studentUserIds").any { it.asInt == student.int("id") } }.forEach { batch ->
            val id = batch.int("id")
            val total = batchContent.find { it.int("batchId") == id }?.int("totalContent") ?: 0
            val row = progressRow(student, id)
            val done = row?.int("completedContent") ?: 0
            add(JsonObject().apply {
                addProperty("batchId", id)
                addProperty("name", batch.text("name"))
                addProperty("batchCode", batch.text("batchCode"))
                addProperty("completedContentCount", done)
                addProperty("totalContentCount", total)
                addProperty("percentage", if (total > 0) done * 100 / total else 0)
                addProperty("notificationsOn", row?.int("notificationsOn") ?: 0)
            })
        }
    }

    private fun progressRow(student: JsonObject, batchId: Int?) =
        batchProgress.find { it.int("userId") == student.int("id") && it.int("batchId") == batchId }

    private fun setNotifications(student: JsonObject, batchId: Int, body: JsonObject): JsonObject {
        batches.find { batch -> batch.int("id") == batchId && batch.getAsJsonArray("studentUserIds").any { it.asInt == student.int("id") } }
            ?: throw StubServer.HttpError(404, "Not in this batch")
        val on = body.int("notificationsOn") ?: throw invalid("notificationsOn", "Say on (1) or off (0)")
        val row = progressRow(student, batchId) ?: JsonObject().apply {
            addProperty("userId", student.int("id")); addProperty("batchId", batchId)
        }.also { batchProgress += it }
        row.addProperty("notificationsOn", if (on == 1) 1 else 0)
        return row.deepCopy()
    }

    private fun data(value: JsonElement) = JsonObject().apply { add("data", value) }

    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.int(key: String): Int? = get(key)?.takeUnless { it.isJsonNull }?.asInt

    private companion object {
        const val STUDENT = 1
        const val PARENT = 2
        const val TUTOR = 3
        const val MAX_PARENTS = 2
        const val DOCUMENT = "DOCUMENT_UPLOAD"
        val USER_KEYS = setOf("name", "mobile", "email")
        val ROUTES = listOf("profile", "profile/info", "profile/sections/\\d+", "profile/documents", "parents", "parents/\\d+",
            "batches/progress", "batches/\\d+/notifications").map { Regex(it) }
        val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    }
}
