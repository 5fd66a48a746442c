// Stand-in server's endpoints of the profile's performance and assignments tabs (part of StubServer).
// A student's tests with marks come from the seed's "profileTests" ({id, testName, testType, batchId or
// courseId, startTime, maxMarks, solutionUrl, marks: {userId: marks}}): the sub-tab 1 lists batch tests,
// 2 course tests. Assignments come from "profileAssignments" ({id, title, testType, batchId or courseId,
// assignedOn, url, submittedBy: [userId]}), given to the students of the batch or the buyers of the
// course ("coursePurchases"); status 2 submitted, 3 pending. Both are filtered by batches or courses,
// a date range (yyyy-MM-dd, both days included, the end optional) and test types, newest first.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Serves GET v2/users/<id>/performance and v2/users/<id>/assignments, and returns null for every
 * other method or path. A null from studentsOf puts no limit on which profiles can be read. A set
 * that lacks the id gives 403. The tests with marks for the user, or the assignments given through
 * the user's batches and bought courses, both go through filtered. filtered keeps the requested
 * batches or courses, test types and date range, then sorts the rows by their date string, newest
 * first.
 */
class ProfileTestsRoutes(seed: JsonObject, private val batches: List<JsonObject>, private val studentsOf: (JsonObject) -> Set<Int>?) {

    private val tests = seed.getAsJsonArray("profileTests")?.map { it.asJsonObject }.orEmpty()
    private val assignments = seed.getAsJsonArray("profileAssignments")?.map { it.asJsonObject }.orEmpty()
    private val purchases = seed.getAsJsonArray("coursePurchases")?.map { it.asJsonObject }.orEmpty()

    fun route(method: String, path: String, query: Map<String, String>, user: JsonObject): JsonObject? {
        val match = PATH.matchEntire(path)?.takeIf { method == "GET" } ?: return null
        val userId = match.groupValues[1].toInt()
        if (studentsOf(user)?.contains(userId) == false) throw StubServer.HttpError(403, "You can't see this profile")
        val (key, rows) = if (match.groupValues[2] == "performance") "performanceData" to performance(userId, query)
            else "assignments" to assignments(userId, query)
        return JsonObject().apply { add("data", JsonObject().apply { add(key, rows) }) }
    }

    private fun performance(userId: Int, query: Map<String, String>): JsonArray {
        val source = if (query["subTabId"] == "2") "courseId" else "batchId"
        return JsonArray().apply {
            filtered(tests.filter { it.has(source) && it.getAsJsonObject("marks").has("$userId") }, query, "startTime").forEach { test ->
                add(JsonObject().apply {
                    addProperty("testId", test.get("id").asInt)
                    listOf("testName", "testType", "maxMarks", "startTime", "solutionUrl").forEach { key -> test.get(key)?.let { add(key, it) } }
                    add("marks", test.getAsJsonObject("marks").get("$userId"))
                })
            }
        }
    }

    private fun assignments(userId: Int, query: Map<String, String>): JsonArray {
        val batchIds = batches.filter { b -> b.getAsJsonArray("studentUserIds").any { it.asInt == userId } }.map { it.get("id").asInt }
        val courseIds = purchases.filter { it.get("userId").asInt == userId }.map { it.get("courseId").asInt }
        val given = assignments.filter { it.get("batchId")?.asInt in batchIds || it.get("courseId")?.asInt in courseIds }
        return JsonArray().apply {
            filtered(given, query, "assignedOn").forEach { a ->
                val status = if (a.getAsJsonArray("submittedBy").any { it.asInt == userId }) SUBMITTED else PENDING
                if (query["status"]?.toIntOrNull()?.let { it != status } == true) return@forEach
                add(JsonObject().apply {
                    listOf("id", "title", "testType", "assignedOn").forEach { key -> add(key, a.get(key)) }
                    addProperty("source", a.get("batchId")?.let { id -> batches.find { it.get("id") == id }?.get("name")?.asString }
                        ?: purchases.find { it.get("courseId") == a.get("courseId") }?.get("name")?.asString)
                    addProperty("status", status)
                    add("deeplink", JsonObject().apply { addProperty("screen", "UTIL_WEBVIEW"); add("paramOne", a.get("url")) })
                })
            }
        }
    }

    /** The rows of the query's batches or courses (either matches), date range and test types, newest first. */
    private fun filtered(rows: List<JsonObject>, query: Map<String, String>, dateKey: String): List<JsonObject> {
        fun ids(key: String) = query[key]?.split(',')?.mapNotNull { it.trim().toIntOrNull() }.orEmpty()
        val batchIds = ids("batchIds")
        val courseIds = ids("courseIds")
        val types = ids("testTypes")
        return rows.filter { row ->
            val day = row.get(dateKey).asString.take(10)
            ((batchIds.isEmpty() && courseIds.isEmpty()) || row.get("batchId")?.asInt in batchIds || row.get("courseId")?.asInt in courseIds) &&
                (types.isEmpty() || row.get("testType").asInt in types) &&
                query["startDate"]?.let { day >= it } != false && query["endDate"]?.let { day <= it } != false
        }.sortedByDescending { it.get(dateKey).asString }
    }

    private companion object {
        val PATH = Regex("v2/users/(\\d+)/(performance|assignments)")
        const val SUBMITTED = 2
        const val PENDING = 3
    }
}
