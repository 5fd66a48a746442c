// Stand-in for the app's server, which can't be had here: a small HTTP server on 127.0.0.1 that
// serves the endpoints of co.classplus.app.data.network.retrofit.ApiService from data kept in
// memory, loaded from a seed JSON (stubs/seed.json for the start command, the tests' own data in
// tests). It does the work itself: it issues OTPs (read with otpFor, as from an SMS), checks them,
// finds users, counts their unread notifications and opens sessions. Errors come as the app
// expects them: {"message": …} with the HTTP status, plus "errors" for a validation error (400).
package server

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

class StubServer private constructor(seed: JsonObject, port: Int) {

    private class HttpError(val code: Int, message: String, val errors: JsonObject? = null) : Exception(message)

    private class Otp(val countryExt: String, val mobile: String, val code: String)

    private val organization = seed.getAsJsonObject("organization")
    private val users = seed.getAsJsonArray("users").map { it.asJsonObject }
    private val notifications = seed.getAsJsonArray("notifications")?.map { it.asJsonObject }.orEmpty()
    private val otps = ConcurrentHashMap<Long, Otp>()
    private val sessions = ConcurrentHashMap<String, Int>()
    private val nextSessionId = AtomicLong(1000)
    private val random = SecureRandom()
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
        val (code, answer) = try {
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            200 to route(exchange.requestMethod, exchange.requestURI.path.trimStart('/'), body)
        } catch (e: HttpError) {
            e.code to JsonObject().apply {
                addProperty("message", e.message)
                e.errors?.let { add("errors", it) }
            }
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, body: JsonObject): JsonObject = when ("$method $path") {
        "POST v2/otp/generate" -> generateOtp(body)
        "POST v2/users/login" -> login(body)
        else -> throw HttpError(404, "No such endpoint: $method /$path")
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

        val id = user.get("id").asInt
        val token = UUID.randomUUID().toString()
        sessions[token] = id
        return data(JsonObject().apply {
            add("user", user.deepCopy().apply { remove("details") })
            addProperty("token", token)
            addProperty("notificationCount", notifications.count { it.get("userId").asInt == id && !it.get("read").asBoolean })
            user.getAsJsonObject("details")?.entrySet()?.forEach { (key, value) -> add(key, value) }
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
        /** Starts the server on the port of the app's base URL, with the given seed JSON. */
        @JvmStatic
        fun start(baseUrl: String, seed: String): StubServer =
            StubServer(JsonParser.parseString(seed).asJsonObject, URI(baseUrl).port)
    }
}
