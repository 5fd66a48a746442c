// Part of the server stand-in (see StubServer.kt): the organisation's enquiries (leads) with their
// status and follow-up activities, the batches a user may manage, and adding a student to batches.
// Data in memory from the seed: "enquiries" [{id, tutorUserId, name, countryExt, mobile, status,
// createdAt, activities: [{id, type, time "yyyy-MM-dd HH:mm:ss", status}]}] and "enquiryCaretakers"
// [{userId, tutorUserId}] (who may act for which tutor). A tutor works on their own enquiries and
// batches; a caretaker names the tutor in the "tutorId" query.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class EnquiryRoutes(private val server: StubServer, seed: JsonObject) {

    private val orgId = seed.getAsJsonObject("organization").get("id").asInt
    private val enquiries = seed.getAsJsonArray("enquiries")?.map { it.asJsonObject }.orEmpty().toMutableList()
    private val caretakers = seed.getAsJsonArray("enquiryCaretakers")?.map { it.asJsonObject }.orEmpty()
    private var nextId = (enquiries.flatMap { e -> e.getAsJsonArray("activities")?.map { it.asJsonObject.get("id").asInt }.orEmpty() + e.get("id").asInt } +
        server.users.map { it.get("id").asInt } + 0).maxOrNull()!! + 1

    /** The answer to the request, or null when it is not one of these endpoints. */
    fun route(method: String, path: String, query: Map<String, String>, body: JsonObject, user: JsonObject): JsonObject? {
        val base = "v2/orgs/{orgId}"
        server.pathParams("$base/enquiries", path)?.let { params ->
            if (method != "GET") return null
            checkOrg(params)
            val tutor = actingTutor(user, query)
            return data(JsonArray().apply { enquiries.filter { it.get("tutorUserId").asInt == tutor }.forEach { add(summary(it)) } })
        }
        server.pathParams("$base/enquiries/{enquiryId}", path)?.let { params ->
            if (method != "DELETE") return null
            val enquiry = enquiry(params, user, query)
            enquiries.remove(enquiry)
            return data(summary(enquiry))
        }
        server.pathParams("$base/enquiries/{enquiryId}/status", path)?.let { params ->
            if (method != "PUT") return null
            val enquiry = enquiry(params, user, query)
            enquiry.addProperty("status", choice(body, "status", STATUSES))
            return data(summary(enquiry))
        }
        server.pathParams("$base/enquiries/{enquiryId}/activities", path)?.let { params ->
            val enquiry = enquiry(params, user, query)
            val activities = enquiry.getAsJsonArray("activities") ?: JsonArray().also { enquiry.add("activities", it) }
            return when (method) {
                "GET" -> data(JsonArray().apply { activities.map { it.asJsonObject }.sortedBy { it.text("time") }.forEach { add(it) } })
                "POST" -> {
                    val type = body.text("type")?.trim()
                    if (type.isNullOrEmpty()) throw invalid("type", "Choose the activity's type")
                    val time = body.text("time")
                    if (time == null || !isTime(time)) throw invalid("time", "Choose the activity's date and time")
                    val activity = JsonObject().apply {
                        addProperty("id", nextId++)
                        addProperty("type", type)
                        addProperty("time", time)
                        addProperty("status", ACTIVITY_STATUSES.first())
                    }
                    activities.add(activity)
                    data(activity)
                }
                else -> null
            }
        }
        server.pathParams("$base/enquiries/{enquiryId}/activities/{activityId}", path)?.let { params ->
            if (method != "PUT") return null
            val enquiry = enquiry(params, user, query)
            val activity = enquiry.getAsJsonArray("activities")?.map { it.asJsonObject }
                ?.find { it.get("id").asString == params["activityId"] } ?: throw StubServer.HttpError(404, "No such activity")
            activity.addProperty("status", choice(body, "status", ACTIVITY_STATUSES))
            return data(activity)
        }
        server.pathParams("$base/batches/permitted", path)?.let { params ->
            if (method != "GET") return null
            checkOrg(params)
            if (query["permission"] != MANAGE_STUDENTS) throw invalid("permission", "Unknown permission")
            val tutor = actingTutor(user, query)
            val mode = query["mode"]?.toIntOrNull()
            return data(JsonArray().apply {
                server.batches.filter { it.get("tutorUserId").asInt == tutor && (mode == null || (it.get("mode")?.asInt ?: OFFLINE) == mode) }
                    .forEach { add(batchModel(it)) }
            })
        }
        server.pathParams("$base/students/batches", path)?.let { params ->
            if (method != "POST") return null
            checkOrg(params)
            return data(addStudent(body, user))
        }
        return null
    }

    /** Adds the named student (found by number, else a new student user) to the batches; converts the enquiry. */
    private fun addStudent(body: JsonObject, user: JsonObject): JsonObject {
        val tutors = managedTutors(user)
        val codes = body.getAsJsonArray("batchCodeColl")?.map { if (it.isJsonNull) null else it.asString }.orEmpty()
        if (codes.isEmpty()) throw invalid("batchCodeColl", "Choose at least one batch")
        val chosen = codes.map { code ->
            server.batches.find { it.text("batchCode") == code && it.get("tutorUserId").asInt in tutors }
                ?: throw invalid("batchCodeColl", "No batch $code to add students to")
        }
        val name = body.text("name")?.trim()
        if (name.isNullOrEmpty()) throw invalid("name", "Enter the student's name")
        val countryExt = body.text("countryExt")
        val mobile = countryExt?.let { body.text("mobile")?.removePrefix(it) }
        if (countryExt.isNullOrEmpty() || mobile.isNullOrEmpty() || !mobile.all { it.isDigit() }) {
            throw invalid("mobile", "Enter a valid mobile number")
        }
        val enquiry = body.get("enquiryId")?.takeUnless { it.isJsonNull }?.asInt?.let { id ->
            enquiries.find { it.get("id").asInt == id && it.get("tutorUserId").asInt in tutors }
                ?: throw StubServer.HttpError(404, "No such enquiry")
        }
        val student = server.users.find { it.text("countryExt") == countryExt && it.text("mobile") == mobile }
            ?: JsonObject().apply {
                addProperty("id", nextId++)
                addProperty("name", name)
                addProperty("type", STUDENT)
                addProperty("countryExt", countryExt)
                addProperty("mobile", mobile)
                addProperty("email", body.text("email").orEmpty())
                server.users.add(this)
            }
        if (student.get("type").asInt != STUDENT) throw invalid("mobile", "This number belongs to a user who is not a student")
        val id = student.get("id").asInt
        chosen.forEach { batch ->
            val members = batch.getAsJsonArray("studentUserIds") ?: JsonArray().also { batch.add("studentUserIds", it) }
            if (members.none { it.asInt == id }) members.add(id)
        }
        enquiry?.addProperty("status", CONVERTED)
        return JsonObject().apply { addProperty("userId", id) }
    }

    private fun checkOrg(params: Map<String, String>) {
        if (params["orgId"] != orgId.toString()) throw StubServer.HttpError(404, "No such organisation")
    }

    /** The tutor whose enquiries and batches the request works on. */
    private fun actingTutor(user: JsonObject, query: Map<String, String>): Int {
        val id = user.get("id").asInt
        val tutorId = query["tutorId"]?.toIntOrNull() ?: id
        if (tutorId !in managedTutors(user)) throw StubServer.HttpError(403, "You can't manage this tutor's enquiries")
        return tutorId
    }

    /** The user themself when a tutor, and the tutors they are caretaker for. */
    private fun managedTutors(user: JsonObject): Set<Int> {
        val id = user.get("id").asInt
        return caretakers.filter { it.get("userId").asInt == id }.map { it.get("tutorUserId").asInt }.toSet() +
            listOfNotNull(id.takeIf { user.get("type").asInt == TUTOR })
    }

    private fun enquiry(params: Map<String, String>, user: JsonObject, query: Map<String, String>): JsonObject {
        checkOrg(params)
        val tutor = actingTutor(user, query)
        return enquiries.find { it.get("id").asString == params["enquiryId"] && it.get("tutorUserId").asInt == tutor }
            ?: throw StubServer.HttpError(404, "No such enquiry")
    }

    private fun summary(enquiry: JsonObject) = JsonObject().apply {
        listOf("id", "name", "mobile", "status", "createdAt").forEach { key -> enquiry.get(key)?.let { add(key, it) } }
    }

    private fun batchModel(batch: JsonObject) = JsonObject().apply {
        add("batchId", batch.get("id"))
        add("batchCode", batch.get("batchCode"))
        add("name", batch.get("name"))
    }

    private fun choice(body: JsonObject, key: String, allowed: List<String>): String =
        body.text(key)?.takeIf { it in allowed } ?: throw invalid(key, "Choose one of ${allowed.joinToString()}")

    private fun isTime(text: String): Boolean = try {
        SimpleDateFormat(TIME_PATTERN, Locale.ENGLISH).apply { isLenient = false }.parse(text)
        true
    } catch (e: ParseException) {
        false
    }

    private fun invalid(key: String, message: String) =
        StubServer.HttpError(400, message, JsonObject().apply { addProperty(key, "invalid") })

    private fun data(value: JsonElement) = JsonObject().apply { add("data", value) }

    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private companion object {
        const val TUTOR = 3
        const val STUDENT = 1
        const val OFFLINE = 1
        const val MANAGE_STUDENTS = "canManageStudents"
        const val CONVERTED = "converted"
        const val TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"
        val STATUSES = listOf("open", "follow_up", CONVERTED, "closed")
        val ACTIVITY_STATUSES = listOf("pending", "done", "cancelled")
    }
}
