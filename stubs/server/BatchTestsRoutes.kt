// Stand-in for the app's server (part of StubServer): the batches a user sees, a batch's details
// (co-owner permissions, class timings, help videos) and its tests. Tests are grouped by status
// (computed from their times against now: ongoing, upcoming, completed), searched by name and
// paged; a student's attempts are stored and counted against the test's limit; starting a test
// answers its link; a student's peer-challenge rank and points are computed from the stored
// scores of the batch's students.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.Instant
import java.util.concurrent.CopyOnWriteArrayList

class BatchTestsRoutes(
    private val seed: JsonObject,
    private val users: List<JsonObject>,
    private val batches: MutableList<JsonObject>,
    private val pathParams: (String, String) -> Map<String, String>?,
) {
    /** {batchId, userId, testPermission, studentManagementPermission} */
    internal val coowners = rows("batchCoowners")
    /** {batchId, subjectName, facultyName, day (0 Sunday - 6), start, end (minutes after midnight)} */
    private val timings = rows("batchTimings")
    /** {type, buttonText, link, userTypes} */
    private val helpVideos = rows("helpVideos")
    /** {id, batchId, testName, tutorName, testType, onlineTestType, startTime, endTime, attemptLimit (-1 unlimited), url, peerChallenge;
     *  of a created test also maxMarks, resultCheck, resultTime, resultSMS, rankEnabled, smsEnabled} */
    private val tests = rows("batchTests")
    /** {batchTestId, userId, score}: one row per attempt, stored when a student starts a test. */
    private val attempts = CopyOnWriteArrayList(rows("testAttempts"))
    private val peer = seed.getAsJsonObject("peerChallenge")
    /** {batchTestId, userId, marks, timeTaken (seconds), solutionUrl, sections [{name, marks, maxMarks}]}: a student's result. */
    private val results = rows("testResults")

    private fun rows(key: String) = seed.getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty().toMutableList()

    fun route(method: String, path: String, query: Map<String, String>, body: JsonObject, user: JsonObject): JsonObject? {
        if ("$method $path" == "GET v2/batches") return data(JsonArray().apply {
            batches.filter { role(it, user) != null }.forEach { add(batchModel(it)) }
        })
        pathParams("v2/batches/{code}", path)?.takeIf { method == "GET" }?.let { return details(batchFor(it["code"]!!, user), user) }
        pathParams("v2/batches/{code}/tests", path)?.takeIf { method == "GET" }?.let {
            return testsOf(batchFor(it["code"]!!, user), user, query)
        }
        pathParams("v2/batch-tests/{id}/start", path)?.takeIf { method == "POST" }?.let { return start(it["id"]!!, user) }
        pathParams("v2/batches/{code}/tests", path)?.takeIf { method == "POST" }?.let { return save(null, batchFor(it["code"]!!, user), body, user) }
        pathParams("v2/batch-tests/{id}", path)?.takeIf { method == "PUT" }?.let { return save(testFor(it["id"]!!), null, body, user) }
        pathParams("v2/batch-tests/{id}/stats", path)?.takeIf { method == "GET" }?.let { return stats(testFor(it["id"]!!), user, query) }
        return null
    }

    private fun id(row: JsonObject, key: String = "id") = row.get(key).asInt

    /** "owner", "coowner", "student" or null: how the user belongs to the batch. */
    private fun role(batch: JsonObject, user: JsonObject): String? {
        val userId = id(user)
        return when {
            id(batch, "tutorUserId") == userId -> "owner"
            coowners.any { id(it, "batchId") == id(batch) && id(it, "userId") == userId } -> "coowner"
            batch.getAsJsonArray("studentUserIds")?.any { it.asInt == userId } == true -> "student"
            else -> null
        }
    }

    private fun batchFor(code: String, user: JsonObject): JsonObject {
        val batch = batches.find { it.get("batchCode").asString == code } ?: throw StubServer.HttpError(404, "No such batch")
        role(batch, user) ?: throw StubServer.HttpError(403, "You are not in this batch")
        return batch
    }

    private fun batchModel(batch: JsonObject) = JsonObject().apply {
        addProperty("batchId", id(batch))
        add("batchCode", batch.get("batchCode"))
        add("name", batch.get("name"))
        add("ownerId", batch.get("tutorUserId"))
        add("createdDate", batch.get("createdAt"))
    }

    private fun details(batch: JsonObject, user: JsonObject) = data(JsonObject().apply {
        add("batch", batchModel(batch))
        coowners.find { id(it, "batchId") == id(batch) && id(it, "userId") == id(user) }?.let { row ->
            add("coownerSettings", JsonObject().apply {
                add("testPermission", row.get("testPermission"))
                add("studentManagementPermission", row.get("studentManagementPermission"))
            })
        }
        add("timings", JsonArray().apply {
            timings.filter { id(it, "batchId") == id(batch) }.sortedWith(compareBy({ it.get("day").asInt }, { it.get("start").asInt }))
                .forEach { add(it.deepCopy().apply { remove("batchId") }) }
        })
        val type = user.get("type").asInt
        add("helpVideos", JsonArray().apply {
            helpVideos.filter { video -> video.getAsJsonArray("userTypes")?.any { it.asInt == type } != false }
                .forEach { add(it.deepCopy().apply { remove("userTypes") }) }
        })
    })

    /** 0 upcoming, 1 ongoing, 2 completed (the app's TestDateType order). */
    private fun dateType(test: JsonObject, now: Instant): Int {
        val start = test.get("startTime")?.takeUnless { it.isJsonNull }?.let { Instant.parse(it.asString) }
        val end = test.get("endTime")?.takeUnless { it.isJsonNull }?.let { Instant.parse(it.asString) }
        return when {
            start != null && now.isBefore(start) -> 0
            end != null && now.isAfter(end) -> 2
            else -> 1
        }
    }

    private fun attemptsOf(test: JsonObject, userId: Int) = attempts.count { id(it, "batchTestId") == id(test) && id(it, "userId") == userId }

    /** The attempts left for a student (-1: unlimited), the limit for anyone else. */
    private fun attemptsLeft(test: JsonObject, user: JsonObject, isStudent: Boolean): Long {
        val limit = test.get("attemptLimit")?.asLong ?: -1L
        if (!isStudent || limit < 0) return limit
        return maxOf(0L, limit - attemptsOf(test, id(user)))
    }

    private fun testsOf(batch: JsonObject, user: JsonObject, query: Map<String, String>): JsonObject {
        val isStudent = role(batch, user) == "student"
        val now = Instant.now()
        val search = query["search"]?.trim().orEmpty()
        val offset = query["offset"]?.toIntOrNull() ?: 0
        val limit = query["limit"]?.toIntOrNull() ?: 20
        if (offset < 0 || limit <= 0) throw StubServer.HttpError(400, "Invalid page")
        // Ongoing first, then upcoming, then completed; within a group by start time.
        val groupOrder = listOf(1, 0, 2)
        val matching = tests.filter { id(it, "batchId") == id(batch) }
            .filter { search.isEmpty() || it.get("testName").asString.contains(search, ignoreCase = true) }
            .sortedWith(compareBy({ groupOrder.indexOf(dateType(it, now)) }, { it.get("startTime")?.asString }))
        val peerOn = peer?.get("enabled")?.asInt == 1
        return data(JsonObject().apply {
            add("tests", JsonArray().apply {
                matching.drop(offset).take(limit).forEach { test ->
                    add(JsonObject().apply {
                        addProperty("batchTestId", id(test))
                        addProperty("batchId", id(batch))
                        add("batchName", batch.get("name"))
                        listOf("testName", "tutorName", "testType", "onlineTestType", "startTime", "endTime", "maxMarks", "resultCheck", "resultTime", "resultSMS").forEach { key -> test.get(key)?.let { add(key, it) } }
                        addProperty("testDateType", dateType(test, now))
                        addProperty("numberOfAttempts", attemptsLeft(test, user, isStudent))
                        addProperty("isAttempted", if (isStudent && attemptsOf(test, id(user)) > 0) 1 else 0)
                        if (test.get("peerChallenge")?.asInt == 1) {
                            addProperty("peerEnabledForOrg", peerOn)
                            add("attemptDeeplink", JsonObject().apply {
                                addProperty("screen", "UTIL_WEBVIEW")
                                addProperty("paramOne", "${peer?.get("challengeUrl")?.asString}?test=${id(test)}&user={hash}")
                            })
                        }
                    })
                }
            })
            addProperty("totalCount", matching.size)
            // The add button's check: a batch without students asks for students before a test.
            addProperty("studentCount", batch.getAsJsonArray("studentUserIds")?.size() ?: 0)
            if (isStudent && peerOn) {
                add("summary", scoreboard(batch, user))
                add("footer", JsonObject().apply {
                    addProperty("text", "Win ${peer!!.get("pointsPerWin").asInt} points in every peer challenge")
                    add("deeplink", link(peer.get("winPointsUrl")))
                })
            }
        })
    }

    private fun link(url: JsonElement?) = JsonObject().apply {
        addProperty("screen", "UTIL_WEBVIEW")
        add("paramOne", url)
    }

    /** The student's rank among the batch's students by their points in its peer-challenge tests. */
    private fun scoreboard(batch: JsonObject, user: JsonObject): JsonObject {
        val peerTests = tests.filter { id(it, "batchId") == id(batch) && it.get("peerChallenge")?.asInt == 1 }.map { id(it) }.toSet()
        val points = batch.getAsJsonArray("studentUserIds").map { it.asInt }.associateWith { student ->
            attempts.filter { id(it, "userId") == student && id(it, "batchTestId") in peerTests }.sumOf { it.get("score")?.asInt ?: 0 }
        }
        val mine = points[id(user)] ?: 0
        val rank = 1 + points.values.count { it > mine }
        return JsonObject().apply {
            add("title", peer!!.get("title"))
            add("scoreboardCard", JsonObject().apply {
                add("info", JsonObject().apply { addProperty("heading", "#$rank"); addProperty("subHeading", "Your rank") })
                add("info2", JsonObject().apply { addProperty("heading", "$mine"); addProperty("subHeading", "Points") })
                add("cta", JsonObject().apply { addProperty("text", "View scoreboard"); add("deeplink", link(peer.get("scoreboardUrl"))) })
                add("footer", JsonObject().apply { addProperty("text", "How to win points"); add("deeplink", link(peer.get("winPointsUrl"))) })
            })
        }
    }

    /** Stores a student's attempt of an ongoing test within its limit and answers the test's link. */
    private fun start(testId: String, user: JsonObject): JsonObject {
        val test = tests.find { it.get("id").asString == testId } ?: throw StubServer.HttpError(404, "No such test")
        val batch = batches.find { id(it) == id(test, "batchId") } ?: throw StubServer.HttpError(404, "No such batch")
        if (role(batch, user) != "student") throw StubServer.HttpError(403, "Only students can give a test")
        if (dateType(test, Instant.now()) != 1) throw StubServer.HttpError(400, "This test is not ongoing")
        if (attemptsLeft(test, user, true) == 0L) throw StubServer.HttpError(400, "No attempts left")
        attempts += JsonObject().apply {
            addProperty("batchTestId", id(test))
            addProperty("userId", id(user))
            addProperty("score", 0)
        }
        return data(JsonObject().apply {
            add("onlineTestType", test.get("onlineTestType"))
            add("url", test.get("url"))
        })
    }

    private fun testFor(id: String) = tests.find { it.get("id").asString == id } ?: throw StubServer.HttpError(404, "No such test")

    /** The batch's owner, or a co-owner with the test permission. */
    private fun checkManager(batch: JsonObject, user: JsonObject) {
        val canManage = when (role(batch, user)) {
            "owner" -> true
            "coowner" -> coowners.any { id(it, "batchId") == id(batch) && id(it, "userId") == id(user) && it.get("testPermission")?.asInt == 1 }
            else -> false
        }
        if (!canManage) throw StubServer.HttpError(403, "You can't manage this batch's tests")
    }

    /**
     * Creates a test of [batch] or updates [stored] from the body, after checking it: a name, a
     * known type, positive maximum marks, an end after the start (an offline test is held at its
     * start, not before the batch was created), a result time not before the end.
     */
    private fun save(stored: JsonObject?, batch: JsonObject?, body: JsonObject, user: JsonObject): JsonObject {
        val owner = batch ?: batches.find { id(it) == id(stored!!, "batchId") } ?: throw StubServer.HttpError(404, "No such batch")
        checkManager(owner, user)
        fun text(key: String) = body.get(key)?.takeUnless { it.isJsonNull }?.asString
        fun time(key: String) = text(key)?.let { runCatching { Instant.parse(it) }.getOrNull() ?: throw StubServer.HttpError(400, "Invalid $key") }
        val name = text("testName")?.trim().orEmpty()
        val type = body.get("testType")?.asInt
        val source = body.get("onlineTestType")?.asInt ?: 0
        val start = time("startTime")
        val end = time("endTime")
        val result = time("resultTime")
        when {
            name.isEmpty() -> throw StubServer.HttpError(400, "Enter the test's name")
            type !in 1..3 -> throw StubServer.HttpError(400, "Unknown test type")
            (body.get("maxMarks")?.asDouble ?: 0.0) <= 0 -> throw StubServer.HttpError(400, "Enter the test's maximum marks")
            start == null || end == null -> throw StubServer.HttpError(400, "Select the test's date and time")
            end.isBefore(start) -> throw StubServer.HttpError(400, "The end time should be after the start time")
            type == 2 && start.isBefore(Instant.parse(owner.get("createdAt").asString + "T00:00:00Z")) ->
                throw StubServer.HttpError(400, "The test can't be before the batch was created")
            body.get("resultCheck")?.asInt == 1 && source in listOf(2, 4) && (result == null || result.isBefore(end)) ->
                throw StubServer.HttpError(400, "The result date should be after the end time")
        }
        val test = stored ?: JsonObject().apply {
            addProperty("id", (tests.maxOfOrNull { id(it) } ?: 0) + 1)
            addProperty("batchId", id(owner))
            add("tutorName", user.get("name"))
            tests += this
        }
        listOf("testType", "onlineTestType", "startTime", "endTime", "maxMarks", "resultCheck", "resultTime", "resultSMS", "rankEnabled", "smsEnabled")
            .forEach { key -> body.get(key)?.let { test.add(key, it) } }
        test.addProperty("testName", name)
        test.addProperty("attemptLimit", body.get("attemptLimit")?.asLong ?: test.get("attemptLimit")?.asLong ?: 1L)
        return data(JsonObject().apply {
            addProperty("batchTestId", id(test))
            addProperty("batchId", id(owner))
            add("batchName", owner.get("name"))
            test.entrySet().filter { it.key !in listOf("id", "batchId", "attemptLimit") }.forEach { add(it.key, it.value) }
            addProperty("testDateType", dateType(test, Instant.now()))
            add("numberOfAttempts", test.get("attemptLimit"))
        })
    }

    /** The grade of a share of the maximum marks. */
    private fun grade(marks: Double, max: Double) = (marks / max * 100).let { p ->
        when { p >= 90 -> "A"; p >= 75 -> "B"; p >= 60 -> "C"; p >= 45 -> "D"; p >= 33 -> "E"; else -> "F" }
    }

    /**
     * A test's statistics for the batch's tutors, from the stored results of its students: appeared
     * of all, averages, grades, and a page of every student's marks (null when absent) sorted by
     * name or score ("name", "scoredMarks"; absent last) in the order asked ("asc", "desc").
     */
    private fun stats(test: JsonObject, user: JsonObject, query: Map<String, String>): JsonObject {
        val batch = batches.find { id(it) == id(test, "batchId") } ?: throw StubServer.HttpError(404, "No such batch")
        if (role(batch, user) !in listOf("owner", "coowner")) throw StubServer.HttpError(403, "Only the batch's tutors see its statistics")
        val offset = query["offset"]?.toIntOrNull() ?: 0
        val limit = query["limit"]?.toIntOrNull() ?: 20
        if (offset < 0 || limit <= 0) throw StubServer.HttpError(400, "Invalid page")
        val max = test.get("maxMarks")?.asDouble ?: 100.0
        val studentIds = batch.getAsJsonArray("studentUserIds").map { it.asInt }
        val done = results.filter { id(it, "batchTestId") == id(test) && id(it, "userId") in studentIds }.associateBy { id(it, "userId") }
        val marks = done.values.map { it.get("marks").asDouble }
        val rows = studentIds.mapNotNull { sid -> users.find { id(it) == sid } }.map { student ->
            val result = done[id(student)]
            JsonObject().apply {
                addProperty("userId", id(student))
                add("name", student.get("name"))
                add("imageUrl", student.get("imageUrl"))
                result?.let {
                    add("marks", it.get("marks"))
                    addProperty("grade", grade(it.get("marks").asDouble, max))
                    add("timeTaken", it.get("timeTaken"))
                    add("solutionUrl", it.get("solutionUrl"))
                    add("sectionsList", it.get("sections"))
                }
            }
        }
        val byName = compareBy<JsonObject> { it.get("name").asString.lowercase() }
        val ascending = query["order"] != "desc"
        val sorted = when (query["sortBy"]) {
            "scoredMarks" -> rows.sortedWith(compareBy<JsonObject> { it.get("marks") == null }
                .thenComparator { x, y -> (x.get("marks")?.asDouble ?: 0.0).compareTo(y.get("marks")?.asDouble ?: 0.0) * if (ascending) 1 else -1 }
                .then(byName))
            else -> if (ascending) rows.sortedWith(byName) else rows.sortedWith(byName.reversed())
        }
        return data(JsonObject().apply {
            add("testDetails", JsonObject().apply { addProperty("testId", id(test)) })
            addProperty("appearedStudents", done.size)
            addProperty("totalStudents", studentIds.size)
            addProperty("maxMarks", max)
            addProperty("avgMarks", if (marks.isEmpty()) 0.0 else marks.average())
            addProperty("avgTimeTaken", done.values.mapNotNull { it.get("timeTaken")?.asLong }.takeIf { it.isNotEmpty() }?.average()?.toLong() ?: 0L)
            if (marks.isNotEmpty()) addProperty("avgGrade", grade(marks.average(), max))
            add("grades", JsonObject().apply {
                listOf("A", "B", "C", "D", "E", "F").forEach { g -> addProperty(g.lowercase(), marks.count { grade(it, max) == g }) }
            })
            addProperty("isSectionsEnabled", if (done.values.any { it.has("sections") }) 1 else 0)
            add("students", JsonArray().apply { sorted.drop(offset).take(limit).forEach { add(it) } })
        })
    }

    private fun data(value: JsonElement) = JsonObject().apply { add("data", value) }
}
