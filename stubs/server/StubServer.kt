// Stand-in for the app's server, which can't be had here: a small HTTP server on 127.0.0.1 that
// serves the endpoints of co.classplus.app.data.network.retrofit.ApiService from data kept in
// memory, loaded from a seed JSON (stubs/seed.json for the start command, the tests' own data in
// tests). It does the work itself: it issues OTPs (read with otpFor, as from an SMS), checks them,
// finds users, counts their unread notifications, opens sessions and answers for the session's
// user (the organisation's drawer options for the user's role, a tutor's plan and terms, a
// student's unanswered survey); it serves the seed's files (the side-loaded APK) under files/.
// Errors come as the app expects them: {"message": …} with the HTTP status, plus "errors" for a
// validation error (400); a request without a valid session token gets 401.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class StubServer private constructor(private val seedData: JsonObject, port: Int) {

    class HttpError(val code: Int, message: String, val errors: JsonObject? = null) : Exception(message)

    private class Otp(val countryExt: String, val mobile: String, val code: String)

    private val organization = seedData.getAsJsonObject("organization")
    val users = seedData.getAsJsonArray("users").map { it.asJsonObject }.toMutableList()
    private val notifications = seedData.getAsJsonArray("notifications")?.map { it.asJsonObject }.orEmpty()
    private val surveys = seedData.getAsJsonArray("surveys")?.map { it.asJsonObject }.orEmpty()
    internal val files = seedData.getAsJsonObject("files") ?: JsonObject()
    /** The organisation's batches: {id, batchCode, name, tutorUserId, studentUserIds, createdAt}; shared by every screen. */
    val batches = rows("batches")
    private val studyMaterialRoutes = StudyMaterialRoutes(seedData, users)
    private val attendanceRoutes = AttendanceRoutes(seedData, users, batches, ::pathParams)
    private val dashboardRoutes = DashboardRoutes(seedData, users, batches) { sessions.values }
    private val batchTestsRoutes = BatchTestsRoutes(seedData, users, batches, ::pathParams)
    private val feeRoutes = FeeRoutes(seedData, users, batches)
    private val profileTestsRoutes = ProfileTestsRoutes(seedData, batches, feeRoutes::studentsOf)
    val settingsContentRoutes = SettingsContentRoutes(seedData, this)
    private val enquiryRoutes = EnquiryRoutes(this, seedData)
    private val batchSettingsRoutes = BatchSettingsRoutes(seedData, users, batches, batchTestsRoutes.coowners, ::pathParams)
    private val profileRoutes = ProfileRoutes(seedData, users, batches, files) { "http://127.0.0.1:${server.address.port}/" }
    private val homeCardsRoutes = HomeCardsRoutes(seedData)
    private val liveRoutes = LiveRoutes(seedData, users, batches, "http://127.0.0.1:$port/")
    val homeworkRoutes = HomeworkRoutes(seedData, users, batches, files, ::pathParams) { "http://127.0.0.1:${server.address.port}/" }
    private val otps = ConcurrentHashMap<Long, Otp>()
    internal val sessions = ConcurrentHashMap<String, Int>()
    private val nextSessionId = AtomicLong(1000)
    private val random = SecureRandom()
    /** "METHOD path" of every request, in order. */
    val requests: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    /** The last OTP sent to this number, as the user would read it from the SMS. */
    fun otpFor(countryExt: String, mobile: String): String? =
        otps.entries.filter { it.value.countryExt == countryExt && it.value.mobile == mobile }
            .maxByOrNull { it.key }?.value?.code

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val text = exchange.requestBody.bufferedReader().readText()
        val path = exchange.requestURI.path.trimStart('/')
        requests += "${exchange.requestMethod} $path"
        val file = path.removePrefix("files/").takeIf { path.startsWith("files/") }?.let { files.text(it) }
        if (file != null) return send(exchange, 200, "application/octet-stream", file.toByteArray())
        liveRoutes.file(path)?.let { return send(exchange, 200, "application/vnd.apple.mpegurl", it.toByteArray()) }
        val (code, answer) = try {
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            200 to route(exchange, path, body)
        } catch (e: HttpError) {
            e.code to JsonObject().apply {
                addProperty("message", e.message)
                e.errors?.let { add("errors", it) }
            }
        }
        send(exchange, code, "application/json", answer.toString().toByteArray())
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange, path: String, body: JsonObject): JsonObject {
        val method = exchange.requestMethod
        when ("$method $path") {
            "POST v2/otp/generate" -> return generateOtp(body)
            "POST v2/users/login" -> return login(body)
        }
        val token = exchange.requestHeaders.getFirst("x-access-token")
        val user = token?.let { sessions[it] }?.let { id -> users.find { it.get("id").asInt == id } }
            ?: throw HttpError(401, "Please log in again")
        val type = user.get("type").asInt
        val details = user.getAsJsonObject("details") ?: JsonObject()
        dashboardRoutes.route(method, path, exchange.query(), body, user)?.let { return it }
        batchTestsRoutes.route(method, path, exchange.query(), body, user)?.let { return it }
        feeRoutes.route(method, path, exchange.query(), user)?.let { return it }
        profileTestsRoutes.route(method, path, exchange.query(), user)?.let { return it }
        settingsContentRoutes.route(method, path, exchange.query(), body, user, token)?.let { return it }
        enquiryRoutes.route(method, path, exchange.query(), body, user)?.let { return it }
        batchSettingsRoutes.route(method, path, body, user)?.let { return it }
        attendanceRoutes.route(method, path, exchange.query(), body, user)?.let { return it }
        profileRoutes.route(method, path, body, user)?.let { return it }
        homeCardsRoutes.route(method, path, exchange.query(), body, user)?.let { return it }
        liveRoutes.route(method, path, exchange.query(), body, user)?.let { return it }
        studyMaterialRoutes.route(method, path, exchange.query(), body, user)?.let { return it }
        homeworkRoutes.route(method, path, body, user)?.let { return it }
        return when ("$method $path") {
            "GET v2/users/me" -> userData(user, token, full = true)
            "GET v2/orgs/${organization.get("id").asInt}/details" -> data(JsonObject().apply {
                add("organizationDetails", organization.deepCopy().apply {
                    val options = getAsJsonArray("drawerOptions")?.filter { option ->
                        option.asJsonObject.getAsJsonArray("userTypes")?.any { it.asInt == type } != false
                    }.orEmpty()
                    add("drawerOptions", JsonArray().apply { options.forEach { add(it.asJsonObject.deepCopy().apply { remove("userTypes") }) } })
                })
            })
            "GET v2/config" -> data(seed("config"))
            "GET v2/settings" -> data(seed("settings"))
            "GET v2/app/features" -> data(seed("features"))
            "GET v2/tutors/info" -> {
                if (type != TUTOR) throw HttpError(403, "Only tutors have a plan")
                data(JsonObject().apply {
                    PLAN_KEYS.forEach { key -> details.get(key)?.let { add(key, it) } }
                })
            }
            "GET v2/tutors/terms" -> data(JsonObject().apply { addProperty("accepted", details.get("termsAccepted")?.asInt ?: 0) })
            "GET v2/surveys/active" -> data(JsonObject().apply {
                val id = user.get("id").asInt
                add("deeplink", surveys.firstOrNull { survey ->
                    survey.getAsJsonArray("answeredBy")?.none { it.asInt == id } != false
                }?.get("deeplink"))
            })
            else -> throw HttpError(404, "No such endpoint: $method /$path")
        }
    }

    private fun seed(key: String) = seedData.getAsJsonObject(key) ?: JsonObject()

    /** The seed's list under [key] as mutable rows, for endpoints that store writes. */
    private fun rows(key: String): MutableList<JsonObject> =
        seedData.getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty().toMutableList()

    /** The request's query parameters (the last value of each name). */
    private fun HttpExchange.query(): Map<String, String> =
        requestURI.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.associate {
            val name = it.substringBefore('=')
            java.net.URLDecoder.decode(name, "UTF-8") to java.net.URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }.orEmpty()

    /** The values of a path template's {names} ("v2/batches/{id}/tests"), or null when it doesn't match. */
    internal fun pathParams(template: String, path: String): Map<String, String>? {
        val names = template.split('/')
        val values = path.split('/')
        if (names.size != values.size) return null
        val params = HashMap<String, String>()
        names.zip(values).forEach { (name, value) ->
            if (name.startsWith("{") && name.endsWith("}")) params[name.trim('{', '}')] = value
            else if (name != value) return null
        }
        return params
    }

    private fun generateOtp(body: JsonObject): JsonObject {
        checkOrganization(body)
        val countryExt = body.text("countryExt")
        val mobile = body.text("mobile")
        if (countryExt.isNullOrEmpty() || mobile.isNullOrEmpty() || !mobile.all { it.isDigit() }) {
            throw HttpError(400, "Enter a valid mobile number", JsonObject().apply { addProperty("mobile", "invalid") })
        }
        val sessionId = nextSessionId.incrementAndGet()
        otps[sessionId] = Otp(countryExt, mobile, String.format("%04d", random.nextInt(10000)))
        return data(JsonObject().apply { addProperty("sessionId", sessionId) })
    }

    private fun login(body: JsonObject): JsonObject {
        checkOrganization(body)
        val contact = body.getAsJsonObject("contact")
        val whatsappId = body.text("whatsappId")
        val user = when {
            body.has("trueCallerProfile") -> {
                val phone = body.getAsJsonObject("trueCallerProfile").text("phoneNumber")
                users.find { "+${it.text("countryExt")}${it.text("mobile")}" == phone }
            }
            whatsappId != null -> {
                val parts = whatsappId.split(":")
                if (parts.size != 3 || parts[0] != "wa") throw HttpError(400, "Invalid WhatsApp login",
                    JsonObject().apply { addProperty("whatsappId", "invalid") })
                findUser(parts[1], parts[2])
            }
            else -> {
                val countryExt = contact?.text("countryExt")
                val mobile = contact?.text("mobile")
                val sessionId = body.get("sessionId")?.takeUnless { it.isJsonNull }?.asLong
                val otp = sessionId?.let { otps[it] }
                if (otp == null || otp.code != body.text("otp") || otp.countryExt != countryExt || otp.mobile != mobile) {
                    throw HttpError(400, "Invalid OTP", JsonObject().apply { addProperty("otp", "invalid") })
                }
                otps.remove(sessionId)
                findUser(countryExt!!, mobile!!)
            }
        } ?: throw HttpError(404, "No account for this number")

        val token = UUID.randomUUID().toString()
        sessions[token] = user.get("id").asInt
        return userData(user, token, full = false)
    }

    /**
     * The user, the session token, the unread notification count and the role's details; a
     * tutor's plan and terms only in the full answer (login leaves them to their own endpoints).
     */
    private fun userData(user: JsonObject, token: String, full: Boolean): JsonObject {
        val id = user.get("id").asInt
        return data(JsonObject().apply {
            add("user", user.deepCopy().apply { remove("details") })
            addProperty("token", token)
            addProperty("notificationCount", notifications.count { it.get("userId").asInt == id && !it.get("read").asBoolean })
            user.getAsJsonObject("details")?.entrySet()?.forEach { (key, value) ->
                if (full || key !in PLAN_KEYS) add(key, value)
            }
        })
    }

    private fun findUser(countryExt: String, mobile: String) =
        users.find { it.text("countryExt") == countryExt && it.text("mobile") == mobile }

    private fun checkOrganization(body: JsonObject) {
        if (body.get("orgId")?.takeUnless { it.isJsonNull }?.asInt != organization.get("id").asInt) {
            throw HttpError(404, "No such organisation")
        }
    }

    private fun data(value: JsonElement) = JsonObject().apply { add("data", value) }

    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    companion object {
        private const val TUTOR = 3
        private val PLAN_KEYS = listOf("premiumType", "premiumStatus", "premiumExpiry", "termsAccepted")

        /** Starts the server on the port of the app's base URL, with the given seed JSON. */
        @JvmStatic
        fun start(baseUrl: String, seed: String): StubServer =
            StubServer(JsonParser.parseString(seed).asJsonObject, URI(baseUrl).port)
    }
}
