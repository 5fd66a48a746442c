// Stand-in for the homework endpoints of the app's server (part of StubServer), seed key
// "homework": {homeworks: [{id, batchId, topic, notes, submissionDate, startDate, lateSubmission,
// notifyAfterDeadline, sendSms, allSelected, selectedStudents, unselectedStudents, attachments:
// [{id, url}], createdAt}], submissions: [{homeworkId, studentId, status, note, submittedAt,
// attachments: [url]}]}. A batch's tutor lists, creates and updates its homework (students: all,
// all except some, or chosen ones of the batch; checked topic, deadline and attachments), uploads
// files (stored and served under files/homework/), reads one student's submission, sets its
// status (2 checked, 3 approved, 4 redo) and sends reminders (stored, counted per student).
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class HomeworkRoutes(
    seed: JsonObject,
    private val users: List<JsonObject>,
    private val batches: List<JsonObject>,
    private val files: JsonObject,
    private val pathParams: (String, String) -> Map<String, String>?,
    private val baseUrl: () -> String,
) {
    private val area = seed.getAsJsonObject("homework") ?: JsonObject()
    val homeworks: MutableList<JsonObject> = CopyOnWriteArrayList(rows("homeworks"))
    val submissions: MutableList<JsonObject> = CopyOnWriteArrayList(rows("submissions"))
    val reminders: MutableList<JsonObject> = CopyOnWriteArrayList()
    private val nextId = AtomicInteger((homeworks.maxOfOrNull { it.int("id") } ?: 0) + 1)
    private val nextFileId = AtomicInteger(1000)

    private fun rows(key: String) = area.getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty()
    private fun JsonObject.int(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asInt ?: -1
    private fun JsonObject.long(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asLong ?: -1L
    private fun JsonObject.text(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString
    private fun JsonObject.ids(key: String) = getAsJsonArray(key)?.map { it.asInt }.orEmpty()

    fun route(method: String, path: String, body: JsonObject, user: JsonObject): JsonObject? {
        if (method == "POST" && path == "v2/homework/uploads") return data(upload(body))
        pathParams("v2/homework/batches/{batchId}", path)?.let {
            val batch = tutorBatch(it["batchId"]!!.toIntOrNull() ?: -1, user)
            return when (method) {
                "GET" -> data(JsonObject().apply {
                    add("homeworks", JsonArray().apply {
                        homeworks.filter { h -> h.int("batchId") == batch.int("id") }.sortedByDescending { h -> h.int("id") }.forEach { h -> add(view(h, batch)) }
                    })
                    addProperty("totalStudents", students(batch).size)
                })
                "POST" -> data(view(save(JsonObject().apply { addProperty("id", nextId.getAndIncrement()); addProperty("batchId", batch.int("id")) }, batch, body, true), batch))
                else -> null
            }
        }
        pathParams("v2/homework/{id}", path)?.takeIf { method == "PUT" }?.let {
            val homework = homework(it["id"]!!)
            val batch = tutorBatch(homework.int("batchId"), user)
            return data(view(save(homework, batch, body, false), batch))
        }
        pathParams("v2/homework/{id}/students/{studentId}", path)?.takeIf { method == "GET" }?.let {
            val (homework, studentId) = assigned(it, user)
            return data(submission(homework, studentId))
        }
        pathParams("v2/homework/{id}/students/{studentId}/status", path)?.takeIf { method == "PUT" }?.let {
            val (homework, studentId) = assigned(it, user)
            val status = body.int("status")
            if (status !in 2..4) throw StubServer.HttpError(400, "Choose checked, approved or redo")
            val row = stored(homework, studentId)
            if (row.int("status") < 1) throw StubServer.HttpError(400, "The student has not submitted yet")
            row.addProperty("status", status)
            return JsonObject().apply { addProperty("message", "Status updated") }
        }
        pathParams("v2/homework/{id}/students/{studentId}/reminders", path)?.takeIf { method == "POST" }?.let {
            val (homework, studentId) = assigned(it, user)
            if (stored(homework, studentId).int("status") >= 1) throw StubServer.HttpError(400, "The student has already submitted")
            reminders += JsonObject().apply { addProperty("homeworkId", homework.int("id")); addProperty("studentId", studentId) }
            return JsonObject().apply { addProperty("message", "Reminder sent to ${name(studentId)}") }
        }
        return null
    }

    private fun data(value: JsonObject) = JsonObject().apply { add("data", value) }

    private fun tutorBatch(id: Int, user: JsonObject): JsonObject {
        val batch = batches.find { it.int("id") == id } ?: throw StubServer.HttpError(404, "No such batch")
        if (batch.int("tutorUserId") != user.int("id")) throw StubServer.HttpError(403, "Only the batch's tutor manages its homework")
        return batch
    }

    private fun homework(id: String) = homeworks.find { it.int("id") == id.toIntOrNull() } ?: throw StubServer.HttpError(404, "No such homework")

    private fun students(batch: JsonObject) = batch.ids("studentUserIds")

    private fun name(id: Int) = users.find { it.int("id") == id }?.text("name")

    /** The students the homework goes to: all, all but the unselected, or the selected ones. */
    private fun assignedTo(homework: JsonObject, batch: JsonObject): List<Int> =
        if (homework.int("allSelected") == 1) students(batch) - homework.ids("unselectedStudents").toSet()
        else students(batch).filter { it in homework.ids("selectedStudents") }

    private fun assigned(params: Map<String, String>, user: JsonObject): Pair<JsonObject, Int> {
        val homework = homework(params["id"]!!)
        val batch = tutorBatch(homework.int("batchId"), user)
        val studentId = params["studentId"]!!.toIntOrNull() ?: -1
        if (studentId !in assignedTo(homework, batch)) throw StubServer.HttpError(404, "The homework is not given to this student")
        return homework to studentId
    }

    private fun stored(homework: JsonObject, studentId: Int) =
        submissions.find { it.int("homeworkId") == homework.int("id") && it.int("studentId") == studentId }
            ?: JsonObject().apply { addProperty("homeworkId", homework.int("id")); addProperty("studentId", studentId); addProperty("status", 0) }.also { submissions += it }

    private fun url(value: String) = if (value.startsWith("files/")) baseUrl() + value else value

    private fun submission(homework: JsonObject, studentId: Int) = JsonObject().apply {
        val row = stored(homework, studentId)
        addProperty("studentId", studentId)
        addProperty("name", name(studentId))
        addProperty("status", row.int("status"))
        addProperty("note", row.text("note"))
        addProperty("submittedAt", row.long("submittedAt"))
        addProperty("reminders", reminders.count { it.int("homeworkId") == homework.int("id") && it.int("studentId") == studentId })
        add("attachments", JsonArray().apply {
            row.getAsJsonArray("attachments")?.forEachIndexed { i, u -> add(JsonObject().apply { addProperty("id", i + 1); addProperty("url", url(u.asString)) }) }
        })
    }

    private fun view(homework: JsonObject, batch: JsonObject) = homework.deepCopy().apply {
        addProperty("totalStudentsInBatch", students(batch).size)
        add("attachments", JsonArray().apply {
            homework.getAsJsonArray("attachments")?.forEach { a -> add(a.asJsonObject.deepCopy().apply { addProperty("url", url(text("url").orEmpty())) }) }
        })
        add("students", JsonArray().apply {
            assignedTo(homework, batch).forEach { id ->
                add(JsonObject().apply { addProperty("studentId", id); addProperty("name", name(id)); addProperty("status", stored(homework, id).int("status")) })
            }
        })
    }

    private fun invalid(key: String, message: String) = StubServer.HttpError(400, message, JsonObject().apply { addProperty(key, "invalid") })

    /** Checks the body and stores it into the homework (new ones are added). */
    private fun save(homework: JsonObject, batch: JsonObject, body: JsonObject, isNew: Boolean): JsonObject {
        val topic = body.text("topic")?.trim().orEmpty()
        if (topic.length < 3) throw invalid("topic", "The topic needs at least 3 characters")
        val deadline = body.long("submissionDate")
        if (deadline <= 0 || (isNew && deadline <= System.currentTimeMillis())) throw invalid("submissionDate", "The deadline can't be in the past")
        val start = body.long("startDate")
        if (start > 0 && start >= deadline) throw invalid("startDate", "The deadline must come after the start")
        val all = body.int("allSelected") == 1
        val chosen = body.ids(if (all) "unselectedStudents" else "selectedStudents")
        if (chosen.any { it !in students(batch) }) throw invalid("students", "A student is not in this batch")
        val attachments = body.getAsJsonArray("attachments") ?: JsonArray()
        if (attachments.size() > 20) throw invalid("attachments", "You can't add more than 20 files")
        val kept = JsonArray().apply {
            attachments.forEach { a ->
                val u = a.asJsonObject.text("url").orEmpty().removePrefix(baseUrl())
                if (!(u.startsWith("files/") && files.has(u.removePrefix("files/"))) && !u.startsWith("http")) throw invalid("attachments", "Upload the files first")
                add(JsonObject().apply { addProperty("id", a.asJsonObject.int("id").takeIf { it > 0 } ?: nextFileId.getAndIncrement()); addProperty("url", u) })
            }
        }
        homework.addProperty("topic", topic)
        homework.addProperty("notes", body.text("notes"))
        homework.addProperty("submissionDate", deadline)
        homework.addProperty("startDate", start)
        listOf("lateSubmission", "notifyAfterDeadline", "sendSms").forEach { homework.addProperty(it, if (body.int(it) == 1) 1 else 0) }
        homework.addProperty("allSelected", if (all) 1 else 0)
        homework.add("selectedStudents", JsonArray().apply { if (!all) chosen.forEach { add(it) } })
        homework.add("unselectedStudents", JsonArray().apply { if (all) chosen.forEach { add(it) } })
        if (assignedTo(homework, batch).isEmpty()) throw invalid("students", "Please select students")
        homework.add("attachments", kept)
        if (isNew) homeworks += homework
        return homework
    }

    private fun upload(body: JsonObject): JsonObject {
        val bytes = try {
            Base64.getDecoder().decode(body.text("content").orEmpty())
        } catch (e: IllegalArgumentException) {
            throw invalid("content", "The file could not be read")
        }
        if (bytes.isEmpty()) throw invalid("content", "The file is empty")
        val name = body.text("fileName").orEmpty().replace(Regex("[^A-Za-z0-9._-]"), "_").ifEmpty { "file" }
        val path = "homework/${nextFileId.getAndIncrement()}/$name"
        files.addProperty(path, String(bytes, Charsets.UTF_8))
        return JsonObject().apply { addProperty("url", baseUrl() + "files/" + path) }
    }
}
