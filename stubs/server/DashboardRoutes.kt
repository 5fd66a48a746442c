// Stand-in for the server's dashboard endpoints (part of stubs/server/StubServer.kt): the tutor's
// dashboard counted from the stored batches, users, sessions and the seed's "dashboards" rows
// (attendance records, classes, tests with marks, SMS sent, and each tutor's coins, SMS total and
// live-class credits as stored); the student's dashboard and a batch's tests from the same rows.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class DashboardRoutes(
    seed: JsonObject,
    private val users: List<JsonObject>,
    private val batches: List<JsonObject>,
    /** The ids of the users who have signed in on the app. */
    private val signedUpUserIds: () -> Collection<Int>,
) {
    private val dashboards = seed.getAsJsonObject("dashboards") ?: JsonObject()
    private val features = seed.getAsJsonObject("features") ?: JsonObject()
    private val tutors = rows("tutors")
    private val attendances = rows("attendances")
    private val classes = rows("classes")
    private val tests = rows("tests")
    private val sms = rows("sms")

    private fun rows(key: String) = dashboards.getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty()

    fun route(method: String, path: String, query: Map<String, String>, body: JsonObject, user: JsonObject): JsonObject? {
        if (method != "GET") return null
        val userId = user.get("id").asInt
        val type = user.get("type").asInt
        return when {
            path == "v2/tutors/dashboard" -> {
                if (type != TUTOR) throw StubServer.HttpError(403, "Only tutors have this dashboard")
                data(tutorDashboard(userId))
            }
            path == "v2/students/dashboard" -> {
                if (type != STUDENT) throw StubServer.HttpError(403, "Only students have this dashboard")
                data(studentDashboard(userId))
            }
            path.startsWith("v2/students/batches/") && path.endsWith("/tests") -> {
                if (type != STUDENT) throw StubServer.HttpError(403, "Only students have this list")
                val code = path.removePrefix("v2/students/batches/").removeSuffix("/tests")
                val batch = batches.find { it.get("batchCode").asString == code }
                    ?: throw StubServer.HttpError(404, "No such batch")
                if (userId !in studentIds(batch)) throw StubServer.HttpError(403, "You are not in this batch")
                data(JsonArray().apply { testsOf(batch).forEach { add(studentTest(it, userId)) } })
            }
            else -> null
        }
    }

    private fun tutorDashboard(tutorUserId: Int): JsonObject {
        val own = batches.filter { it.get("tutorUserId").asInt == tutorUserId }
        val ownIds = own.map { it.get("id").asInt }.toSet()
        val students = own.flatMap { studentIds(it) }.toSet()
        val signedUp = signedUpUserIds().toSet()
        val row = tutors.find { it.get("tutorUserId").asInt == tutorUserId } ?: JsonObject()
        val lastMonth = row.get("lastMonthCoins")?.asString ?: "0"
        val projected = row.get("projectedCoins")?.asDouble ?: 0.0
        return JsonObject().apply {
            addProperty("batches", own.size)
            addProperty("students", students.size)
            addProperty("signedUpStudents", students.count { it in signedUp })
            addProperty("attendances", attendances.count { it.get("batchId").asInt in ownIds })
            addProperty("classes", classes.count { it.get("batchId").asInt in ownIds })
            addProperty("tests", tests.count { it.get("batchId").asInt in ownIds })
            addProperty("sms", sms.count { it.get("tutorUserId").asInt == tutorUserId })
            addProperty("totalSMS", row.get("totalSMS")?.asInt ?: 0)
            addProperty("totalCoins", row.get("totalCoins")?.asString ?: "0")
            addProperty("lastMonthCoins", lastMonth)
            addProperty("projectedCoins", projected)
            addProperty("projectedTrend", if (projected >= lastMonth.toDouble()) 1 else 0)
            addProperty("isLiveClassEnabled", features.get("liveClasses")?.asInt ?: 0)
            addProperty("liveVideoCreditLeft", row.get("liveVideoCreditLeft")?.asString ?: "0")
        }
    }

    private fun studentDashboard(studentUserId: Int): JsonObject {
        val own = batches.filter { studentUserId in studentIds(it) }
        return JsonObject().apply {
            addProperty("totalTests", own.sumOf { testsOf(it).size })
            add("batchList", JsonArray().apply {
                own.forEach { batch ->
                    add(JsonObject().apply {
                        addProperty("batchId", batch.get("id").asInt)
                        addProperty("batchCode", batch.get("batchCode").asString)
                        addProperty("name", batch.get("name").asString)
                    })
                }
            })
        }
    }

    private fun testsOf(batch: JsonObject) =
        tests.filter { it.get("batchId").asInt == batch.get("id").asInt }.sortedBy { it.get("startTime")?.asString }

    /** A test with the student's marks (absent while the student has none). */
    private fun studentTest(test: JsonObject, studentUserId: Int) = JsonObject().apply {
        addProperty("testId", test.get("id").asInt)
        listOf("testName", "testType", "maxMarks", "startTime").forEach { key -> test.get(key)?.let { add(key, it) } }
        test.getAsJsonObject("marks")?.get(studentUserId.toString())?.let { add("marks", it) }
    }

    private fun studentIds(batch: JsonObject) = batch.getAsJsonArray("studentUserIds")?.map { it.asInt }.orEmpty()

    private fun data(value: JsonElement) = JsonObject().apply { add("data", value) }

    private companion object {
        const val STUDENT = 1
        const val TUTOR = 3
    }
}
