// Stand-in for the fee endpoints of the app's server (part of StubServer): students' fee records
// and their instalments from the seed's "feeRecords" ({id, name, studentUserId, tutorUserId,
// batchId, taxType, taxValue, instalments: [{id, instalmentNumber, amount, discountedAmount,
// dueDate, isPaid, isActive, ezEMIActive, receiptDate, paymentMode, remarks, receiptUrl}]}).
// It lists the instalments of a status - paid; unpaid (due date passed); upcoming (every
// outstanding one, due or not) - that the session's user may see (a tutor: all, or one tutor's;
// a student: their own; a parent: their children's), searched, filtered by date range, tutor and
// batches, and paged by offset; it totals them (paid: total, cash, card; outstanding: amount), tax
// added as each record carries it (taxType 2 = fees exclude tax); it records reminders; and it
// lists the batches the filter offers (StubServer.batches).
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.util.concurrent.CopyOnWriteArrayList

class FeeRoutes(seed: JsonObject, private val users: List<JsonObject>, private val batches: List<JsonObject>) {

    private val records = seed.getAsJsonArray("feeRecords")?.map { it.asJsonObject }.orEmpty()
    private val storeCourses = seed.getAsJsonArray("storeCourses")?.size() ?: 0
    private val purchases = seed.getAsJsonArray("coursePurchases")?.map { it.asJsonObject }.orEmpty()
    /** Fee management on for the organisation (seed "organization".feeManagementEnabled, default on). */
    private val feeAccess = seed.getAsJsonObject("organization")?.get("feeManagementEnabled")?.asInt != 0
    /** Reminders sent: {recordId, instalmentId, tutorId, sentBy}. */
    val reminders: MutableList<JsonObject> = CopyOnWriteArrayList()

    fun route(method: String, path: String, query: Map<String, String>, user: JsonObject): JsonObject? {
        REMINDER.matchEntire(path)?.let { match ->
            if (method != "POST") return null
            return sendReminder(user, match.groupValues[1].toInt(), match.groupValues[2].toInt(), query["tutorId"]?.toIntOrNull())
        }
        USER_PAYMENTS.matchEntire(path)?.let { if (method == "GET") return userPayments(user, it.groupValues[1].toInt()) }
        USER_COURSES.matchEntire(path)?.let { if (method == "GET") return purchasedCourses(user, it.groupValues[1].toInt()) }
        EZ_EMI.matchEntire(path)?.let { if (method == "POST") return payWithEzEmi(user, it.groupValues[1].toInt()) }
        return when ("$method $path") {
            "GET v2/fees/transactions" -> {
                val limit = query["limit"]?.toIntOrNull() ?: 20
                val offset = query["offset"]?.toIntOrNull() ?: 0
                if (limit !in 1..100 || offset < 0) throw StubServer.HttpError(400, "Invalid page")
                data(JsonArray().apply { transactions(user, query).drop(offset).take(limit).forEach { add(it) } })
            }
            "GET v2/fees/summary/paid" -> {
                val paid = transactions(user, query + ("status" to PAID))
                val cash = paid.filter { it.text("paymentMode") == CASH }
                data(JsonObject().apply {
                    addProperty("totalAmount", total(paid))
                    addProperty("cashAmount", total(cash))
                    addProperty("cardAmount", total(paid - cash.toSet()))
                })
            }
            "GET v2/fees/summary/upcoming" ->
                data(JsonObject().apply { addProperty("amount", total(transactions(user, query + ("status" to UPCOMING)))) })
            "GET v2/fees/batches" -> {
                val tutorId = query["tutorId"]?.toIntOrNull()
                val students = studentsOf(user)
                val list = batches.filter { batch ->
                    if (tutorId != null) batch.get("tutorUserId").asInt == tutorId
                    else students == null || batch.getAsJsonArray("studentUserIds").any { it.asInt in students }
                }
                data(JsonObject().apply {
                    add("batchesList", JsonArray().apply {
                        list.forEach { b -> add(JsonObject().apply { listOf("id", "name", "batchCode").forEach { add(it, b.get(it)) } }) }
                    })
                })
            }
            else -> null
        }
    }

    /** The user ids whose fees [user] sees; null for a tutor (everyone's). */
    internal fun studentsOf(user: JsonObject): Set<Int>? = when (user.get("type").asInt) {
        TUTOR -> null
        STUDENT -> setOf(user.get("id").asInt)
        PARENT -> user.getAsJsonObject("details")?.getAsJsonArray("children").orEmptyList().map { it.asJsonObject.get("studentId").asInt }
            .let { ids -> users.filter { it.getAsJsonObject("details")?.get("studentId")?.asInt in ids }.map { it.get("id").asInt }.toSet() }
        else -> throw StubServer.HttpError(403, "No fees to show")
    }

    /** The visible instalments of the query's status, filtered and in list order, as the app reads them. */
    private fun transactions(user: JsonObject, query: Map<String, String>): List<JsonObject> {
        val status = query["status"]
        if (status !in listOf(PAID, UNPAID, UPCOMING)) throw StubServer.HttpError(400, "Unknown status: $status")
        val students = studentsOf(user)
        val isTutor = students == null
        val tutorId = query["tutorId"]?.toIntOrNull()
        val batchIds = query["batchIds"]?.takeIf { it.isNotBlank() }?.split(',')?.map {
            it.trim().toIntOrNull() ?: throw StubServer.HttpError(400, "Invalid batch ids")
        }?.toSet()
        val search = query["search"]?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        val today = LocalDate.now().toString()
        val dateKey = if (status == PAID) "receiptDate" else "dueDate"
        val rows = records.filter { record ->
            (students == null || record.get("studentUserId").asInt in students) &&
                (tutorId == null || record.get("tutorUserId").asInt == tutorId) &&
                (batchIds == null || record.get("batchId")?.asInt in batchIds)
        }.flatMap { record ->
            val student = users.find { it.get("id").asInt == record.get("studentUserId").asInt }
            record.getAsJsonArray("instalments").map { it.asJsonObject }.filter { instalment ->
                val paid = instalment.get("isPaid").asInt == 1
                val date = instalment.text(dateKey)?.take(10) ?: ""
                when (status) {
                    PAID -> paid
                    UNPAID -> !paid && date < today
                    else -> !paid
                } && (query["startDate"] == null || date >= query.getValue("startDate")) &&
                    (query["endDate"] == null || date <= query.getValue("endDate")) &&
                    (search == null || record.text("name")!!.lowercase().contains(search) ||
                        isTutor && student?.text("name")?.lowercase()?.contains(search) == true)
            }.map { instalment ->
                instalment.deepCopy().apply {
                    addProperty("userFeeId", record.get("id").asInt)
                    addProperty("transactionName", record.text("name"))
                    add("taxType", record.get("taxType"))
                    add("taxValue", record.get("taxValue"))
                    add("student", JsonObject().apply {
                        addProperty("id", record.get("studentUserId").asInt)
                        addProperty("name", student?.text("name"))
                    })
                }
            }
        }
        val byDate = if (status == PAID) compareByDescending<JsonObject> { it.text(dateKey) } else compareBy { it.text(dateKey) }
        return rows.sortedWith(byDate.thenBy { it.get("id").asInt })
    }

    private fun sendReminder(user: JsonObject, recordId: Int, instalmentId: Int, tutorId: Int?): JsonObject {
        if (user.get("type").asInt != TUTOR) throw StubServer.HttpError(403, "Only tutors send reminders")
        val record = records.find { it.get("id").asInt == recordId && (tutorId == null || it.get("tutorUserId").asInt == tutorId) }
        val instalment = record?.getAsJsonArray("instalments")?.map { it.asJsonObject }?.find { it.get("id").asInt == instalmentId }
            ?: throw StubServer.HttpError(404, "No such instalment")
        if (instalment.get("isPaid").asInt == 1) throw StubServer.HttpError(400, "The instalment is already paid")
        if (instalment.get("isActive").asInt != 1) throw StubServer.HttpError(400, "The instalment is not active")
        reminders += JsonObject().apply {
            addProperty("recordId", recordId)
            addProperty("instalmentId", instalmentId)
            addProperty("tutorId", tutorId)
            addProperty("sentBy", user.get("id").asInt)
        }
        return data(JsonObject().apply {
            addProperty("reminderCount", reminders.count { it.get("recordId").asInt == recordId && it.get("instalmentId").asInt == instalmentId })
        })
    }

    /** The profile's payments tab: one user's due, upcoming (not yet due) and paid instalments with their totals. */
    private fun userPayments(user: JsonObject, userId: Int): JsonObject {
        if (studentsOf(user)?.contains(userId) == false) throw StubServer.HttpError(403, "You can't see these fees")
        fun of(status: String) = transactions(user, mapOf("status" to status)).filter { it.getAsJsonObject("student").get("id").asInt == userId }
        val due = of(UNPAID)
        val upcoming = of(UPCOMING) - due.toSet()
        val paid = of(PAID)
        val isTutor = user.get("type").asInt == TUTOR
        fun tile(type: Int, title: String, rows: List<JsonObject>) = JsonObject().apply {
            addProperty("summaryType", type)
            addProperty("title", title)
            addProperty("amount", total(rows))
            addProperty("instalments", "${rows.size} instalments")
        }
        return data(JsonObject().apply { add("responseData", JsonObject().apply {
            add("summary", JsonArray().apply { add(tile(1, "Paid", paid)); add(tile(2, "Due", due)); add(tile(3, "Upcoming", upcoming)) })
            add("instalmentData", JsonObject().apply {
                listOf("dueInstalments" to due, "upcomingInstalments" to upcoming, "paidInstalments" to paid).forEach { (key, rows) ->
                    add(key, JsonArray().apply { rows.forEach { add(it) } })
                }
            })
            addProperty("hasTransactions", if (records.any { it.get("studentUserId").asInt == userId }) 1 else 0)
            addProperty("facultyAccess", if (isTutor && user.getAsJsonObject("details")?.get("facultyAccess")?.asInt != 0) 1 else 0)
            addProperty("feeAccess", if (feeAccess) 1 else 0)
        }) })
    }

    /** The profile's courses tab: the courses [userId] bought (seed "coursePurchases"), newest first, with receipts; the store's size (seed "storeCourses"). */
    private fun purchasedCourses(user: JsonObject, userId: Int): JsonObject {
        if (studentsOf(user)?.contains(userId) == false) throw StubServer.HttpError(403, "You can't see these courses")
        val bought = purchases.filter { it.get("userId").asInt == userId }.sortedByDescending { it.text("purchasedOn") }
        return data(JsonObject().apply { add("responseData", JsonObject().apply {
            add("courses", JsonArray().apply {
                bought.forEach { p -> add(JsonObject().apply {
                    addProperty("id", p.get("courseId").asInt)
                    listOf("name", "price", "purchasedOn", "receiptUrl").forEach { add(it, p.get(it)) }
                }) }
            })
            addProperty("storeCourseCount", storeCourses)
            addProperty("neverPurchased", if (bought.isEmpty() && user.get("id").asInt != userId) 1 else 0)
        }) })
    }

    /** EMI payment is billing: the stand-in answers unpaid. */
    private fun payWithEzEmi(user: JsonObject, instalmentId: Int): JsonObject {
        val students = studentsOf(user)
        records.find { r -> (students == null || r.get("studentUserId").asInt in students) &&
            r.getAsJsonArray("instalments").any { it.asJsonObject.get("id").asInt == instalmentId } }
            ?: throw StubServer.HttpError(404, "No such instalment")
        return data(JsonObject().apply { addProperty("status", "unpaid"); addProperty("message", "Payment not completed") })
    }

    /** Amounts with tax, to two decimals. */
    private fun total(rows: List<JsonObject>): Double = Math.round(rows.sumOf { row ->
        val amount = row.get("discountedAmount").asDouble
        if (row.get("taxType").asInt == EXCLUDING_TAX) amount * (1 + row.get("taxValue").asDouble / 100) else amount
    } * 100) / 100.0

    private fun data(value: com.google.gson.JsonElement) = JsonObject().apply { add("data", value) }

    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonArray?.orEmptyList() = this?.toList().orEmpty()

    private companion object {
        val USER_PAYMENTS = Regex("v2/fees/users/(\\d+)/payments")
        val USER_COURSES = Regex("v2/fees/users/(\\d+)/courses")
        val EZ_EMI = Regex("v2/fees/instalments/(\\d+)/ezemi")
        val REMINDER = Regex("v2/fees/records/(\\d+)/instalments/(\\d+)/reminders")
        const val PAID = "paid"
        const val UNPAID = "unpaid"
        const val UPCOMING = "upcoming"
        const val CASH = "cash"
        const val STUDENT = 1
        const val PARENT = 2
        const val TUTOR = 3
        const val EXCLUDING_TAX = 2
    }
}
