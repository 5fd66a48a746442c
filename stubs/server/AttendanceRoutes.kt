// Stand-in for the attendance endpoints of the app's server (part of StubServer), seed key
// "attendance": {classes: [{id, batchId, name}], records: [{id, batchId, date, classId (-1 none),
// studentUserId, isPresent, remark, rating, feedback}], days: [{batchId, date, classId, topicName,
// smsSent}], ratingClosed}. A batch's tutor reads a date's attendance (for a class or none) with
// the batch's students (StubServer.batches' studentUserIds with users), filtered by status (0 all,
// 1 present, 2 absent), marks it once, updates it and sets the day's topic; a student's records
// (their own, or any for the tutor) are read by month and paged, with totals and the month's
// counts computed from the stored records; a student rates each of their classes once.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.YearMonth
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class AttendanceRoutes(
    seed: JsonObject,
    private val users: List<JsonObject>,
    private val batches: List<JsonObject>,
    private val pathParams: (String, String) -> Map<String, String>?,
) {
    private val area = seed.getAsJsonObject("attendance") ?: JsonObject()
    private val classes = rows("classes")
    val records: MutableList<JsonObject> = CopyOnWriteArrayList(rows("records"))
    val days: MutableList<JsonObject> = CopyOnWriteArrayList(rows("days"))
    private val nextId = AtomicInteger((records.maxOfOrNull { it.int("id") } ?: 0) + 1)
    private val ratingClosed = area.get("ratingClosed")?.asInt ?: 0

    private fun rows(key: String) = area.getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty()

    fun route(method: String, path: String, query: Map<String, String>, body: JsonObject, user: JsonObject): JsonObject? {
        pathParams("v2/attendance/batches/{id}", path)?.let {
            val batch = tutorBatch(it["id"]!!, user)
            return when (method) {
                "GET" -> day(batch, date(query["date"]), classOf(batch, query["classId"]?.toIntOrNull()), query["studentStatus"]?.toIntOrNull() ?: 0)
                "POST" -> mark(batch, body)
                "PUT" -> update(batch, body)
                else -> null
            }
        }
        pathParams("v2/attendance/batches/{id}/students/{studentId}", path)?.takeIf { method == "GET" }?.let {
            return month(it["id"]!!.toInt(), it["studentId"]!!.toInt(), user, query)
        }
        pathParams("v2/attendance/records/{id}/rating", path)?.takeIf { method == "POST" }?.let { return rate(it["id"]!!.toInt(), user, body) }
        return null
    }

    private fun JsonObject.int(key: String) = get(key).asInt
    private fun JsonObject.text(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun batch(id: Int) = batches.find { it.int("id") == id } ?: throw StubServer.HttpError(404, "No such batch")

    private fun tutorBatch(id: String, user: JsonObject): JsonObject {
        val batch = batch(id.toIntOrNull() ?: -1)
        if (batch.int("tutorUserId") != user.int("id")) throw StubServer.HttpError(403, "Only the batch's tutor takes attendance")
        return batch
    }

    private fun date(text: String?): String = runCatching { LocalDate.parse(text).toString() }.getOrNull()
        ?: throw StubServer.HttpError(400, "Enter a date as yyyy-mm-dd")

    /** The class id given (-1 for none), checked against the batch's classes. */
    private fun classOf(batch: JsonObject, classId: Int?): Int {
        if (classId == null || classId == -1) return -1
        classes.find { it.int("id") == classId && it.int("batchId") == batch.int("id") } ?: throw StubServer.HttpError(404, "No such class")
        return classId
    }

    private fun studentsOf(batch: JsonObject) = batch.getAsJsonArray("studentUserIds").map { it.asInt }

    private fun recordsOf(batch: JsonObject, date: String, classId: Int) = records.filter {
        it.int("batchId") == batch.int("id") && it.text("date") == date && it.int("classId") == classId
    }

    private fun findDay(batch: JsonObject, date: String, classId: Int) =
        days.find { it.int("batchId") == batch.int("id") && it.text("date") == date && it.int("classId") == classId }

    private fun dayRow(batch: JsonObject, date: String, classId: Int) = findDay(batch, date, classId) ?: JsonObject().apply {
        addProperty("batchId", batch.int("id"))
        addProperty("date", date)
        addProperty("classId", classId)
        addProperty("smsSent", 0)
    }.also { days += it }

    private fun day(batch: JsonObject, date: String, classId: Int, status: Int): JsonObject {
        if (status !in 0..2) throw StubServer.HttpError(400, "Unknown student status")
        val marked = recordsOf(batch, date, classId)
        val row = findDay(batch, date, classId)
        return data(JsonObject().apply {
            addProperty("attDate", date)
            if (classId != -1) addProperty("classId", classId)
            addProperty("isMarked", if (marked.isEmpty()) 0 else 1)
            addProperty("smsSent", row?.get("smsSent")?.asInt ?: 0)
            addProperty("topicName", row?.text("topicName"))
            add("classes", JsonArray().apply {
                classes.filter { it.int("batchId") == batch.int("id") }.forEach { c ->
                    add(JsonObject().apply { add("id", c.get("id")); add("name", c.get("name")) })
                }
            })
            add("students", JsonArray().apply {
                studentsOf(batch).forEach { id ->
                    val present = marked.find { it.int("studentUserId") == id }?.int("isPresent") ?: -1
                    if (status == 0 || (status == 1 && present == 1) || (status == 2 && present == 0)) add(JsonObject().apply {
                        addProperty("studentId", id)
                        addProperty("name", users.find { it.int("id") == id }?.text("name"))
                        addProperty("isPresent", present)
                    })
                }
            })
        })
    }

    /** The body's students [{studentId, isPresent}], each of the batch. */
    private fun students(batch: JsonObject, body: JsonObject): List<Pair<Int, Int>> {
        val list = body.getAsJsonArray("students")?.map { it.asJsonObject.int("studentId") to it.asJsonObject.int("isPresent") }
        if (list.isNullOrEmpty()) throw StubServer.HttpError(400, "Mark at least one student")
        list.forEach { (id, present) ->
            if (id !in studentsOf(batch) || present !in 0..1) throw StubServer.HttpError(400, "Student $id is not in this batch")
        }
        return list
    }

    private fun mark(batch: JsonObject, body: JsonObject): JsonObject {
        val date = date(body.text("attDate"))
        val classId = classOf(batch, body.get("classId")?.asInt)
        val students = students(batch, body)
        if (recordsOf(batch, date, classId).isNotEmpty()) throw StubServer.HttpError(409, "Attendance is already marked for this day")
        students.forEach { (id, present) ->
            records += JsonObject().apply {
                addProperty("id", nextId.getAndIncrement())
                addProperty("batchId", batch.int("id"))
                addProperty("date", date)
                addProperty("classId", classId)
                addProperty("studentUserId", id)
                addProperty("isPresent", present)
                addProperty("rating", 0)
            }
        }
        val row = dayRow(batch, date, classId)
        row.addProperty("smsSent", body.get("sendSms")?.asInt ?: 0)
        body.text("topicName")?.takeIf { it.isNotBlank() }?.let { row.addProperty("topicName", it) }
        return message("Attendance marked")
    }

    /** Updates the marked students (and sends the SMS if asked), or sets the day's topic. */
    private fun update(batch: JsonObject, body: JsonObject): JsonObject {
        val date = date(body.text("attDate"))
        val classId = classOf(batch, body.get("classId")?.asInt)
        if (body.has("students")) {
            val marked = recordsOf(batch, date, classId)
            if (marked.isEmpty()) throw StubServer.HttpError(404, "Attendance is not marked for this day")
            students(batch, body).forEach { (id, present) ->
                marked.find { it.int("studentUserId") == id }?.addProperty("isPresent", present) ?: records.add(JsonObject().apply {
                    addProperty("id", nextId.getAndIncrement())
                    addProperty("batchId", batch.int("id"))
                    addProperty("date", date)
                    addProperty("classId", classId)
                    addProperty("studentUserId", id)
                    addProperty("isPresent", present)
                    addProperty("rating", 0)
                })
            }
            if (body.get("sendSms")?.asInt == 1) dayRow(batch, date, classId).addProperty("smsSent", 1)
            return message("Attendance updated")
        }
        val topic = body.text("topicName")?.trim()
        if (topic.isNullOrEmpty()) throw StubServer.HttpError(400, "Enter a topic")
        dayRow(batch, date, classId).addProperty("topicName", topic)
        return message("Topic saved")
    }

    private fun month(batchId: Int, studentId: Int, user: JsonObject, query: Map<String, String>): JsonObject {
        val batch = batch(batchId)
        val userId = user.int("id")
        if (batch.int("tutorUserId") != userId && !(userId == studentId && studentId in studentsOf(batch))) {
            throw StubServer.HttpError(403, "You can't see this student's attendance")
        }
        val month = runCatching { YearMonth.parse(query["month"]) }.getOrNull() ?: throw StubServer.HttpError(400, "Enter a month as yyyy-mm")
        val offset = query["offset"]?.toIntOrNull() ?: 0
        val limit = query["limit"]?.toIntOrNull() ?: 20
        if (offset < 0 || limit !in 1..100) throw StubServer.HttpError(400, "Invalid page")
        val all = records.filter { it.int("batchId") == batchId && it.int("studentUserId") == studentId }
        val inMonth = all.filter { YearMonth.from(LocalDate.parse(it.text("date"))) == month }
            .sortedWith(compareByDescending<JsonObject> { it.text("date") }.thenBy { it.int("classId") })
        return data(JsonObject().apply {
            addProperty("totalPresentCount", all.count { it.int("isPresent") == 1 })
            addProperty("totalAttendance", all.size)
            addProperty("monthPresentCount", inMonth.count { it.int("isPresent") == 1 })
            addProperty("monthTotalCount", inMonth.size)
            addProperty("ratingClosed", ratingClosed)
            add("studentAttendances", JsonArray().apply {
                inMonth.drop(offset).take(limit).forEach { r ->
                    val day = findDay(batch, r.text("date")!!, r.int("classId"))
                    add(JsonObject().apply {
                        listOf("id", "date", "isPresent", "remark", "rating", "feedback").forEach { key -> r.get(key)?.let { add(key, it) } }
                        addProperty("topicName", day?.text("topicName"))
                        addProperty("className", classes.find { it.int("id") == r.int("classId") }?.text("name"))
                    })
                }
            })
        })
    }

    private fun rate(id: Int, user: JsonObject, body: JsonObject): JsonObject {
        val record = records.find { it.int("id") == id } ?: throw StubServer.HttpError(404, "No such attendance")
        if (record.int("studentUserId") != user.int("id")) throw StubServer.HttpError(403, "Only the student rates a class")
        if (ratingClosed == 1) throw StubServer.HttpError(403, "Ratings are closed")
        val rating = body.get("rating")?.asInt ?: 0
        if (rating !in 1..5) throw StubServer.HttpError(400, "Rate from 1 to 5 stars")
        if ((record.get("rating")?.asInt ?: 0) > 0) throw StubServer.HttpError(409, "You have already rated this class")
        record.addProperty("rating", rating)
        record.addProperty("feedback", body.text("feedback"))
        return message("Rating saved")
    }

    private fun message(text: String) = JsonObject().apply { addProperty("message", text) }

    private fun data(value: JsonObject) = JsonObject().apply { add("data", value) }
}
