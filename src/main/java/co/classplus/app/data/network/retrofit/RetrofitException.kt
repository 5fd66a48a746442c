/*
 * Turns every failed server call into one exception type that records the URL, the HTTP status and
 * a Kind. The companion factories are the only way to build one. Only httpError parses the error
 * body, so only its instances can give the server's "message" or report a validation error. All
 * others fall back to the exception's own message, which showError then toasts.
 */
package co.classplus.app.data.network.retrofit

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException

/**
 * Every failure of a server call as the app sees it: an HTTP error (with the server's message and
 * validation errors read from the body), a network error, or an unexpected one.
 */
class RetrofitException private constructor(
    message: String?,
    val url: String?,
    val statusCode: Int,
    val kind: Kind,
    exception: Throwable?,
    private val body: JsonObject?,
) : RuntimeException(message, exception) {

    /**
     * Which path produced the failure; only HTTP ones can carry a parsed body.
     */
    enum class Kind { HTTP, NETWORK, UNEXPECTED }

    /** The server rejected the request's values; its body lists them under "errors". */
    val isValidationError: Boolean
        get() = kind == Kind.HTTP && body?.get("errors")?.isJsonNull == false

    /** The server's own message where it sent one, else the exception's. */
    fun getErrorMessage(): String? =
        body?.get("message")?.takeUnless { it.isJsonNull }?.asString ?: message

    companion object {
        @JvmStatic
        fun httpError(url: String?, response: Response<*>?, retrofit: Retrofit?): RetrofitException {
            // Reading the error body consumes it, so this is the only read it gets.
            val text = response?.errorBody()?.string()
            val body = try {
                // A missing, malformed or non-object body, such as a JSON array, leaves body null,
                // and messages then fall back to the status line.
                JsonParser.parseString(text).takeIf { it.isJsonObject }?.asJsonObject
            } catch (e: RuntimeException) {
                null
            }
            // -1 marks a failure that came with no response.
            val code = response?.code() ?: -1
            // For 404 with reason "Not Found" the message is "404 Not Found"; an empty reason
            // leaves just "404" after the trim.
            return RetrofitException("$code ${response?.message().orEmpty()}".trim(), url, code, Kind.HTTP, null, body)
        }

        /**
         * The URL comes from the request behind the exception's raw response; with no body,
         * getErrorMessage returns the message passed in here.
         */
        @JvmStatic
        fun serverError(exception: HttpException, message: String): RetrofitException =
            RetrofitException(message, exception.response()?.raw()?.request()?.url()?.toString(), exception.code(),
                Kind.HTTP, exception, null)

        @JvmStatic
        fun networkError(exception: IOException): RetrofitException =
            RetrofitException(exception.message, null, -1, Kind.NETWORK, exception, null)

        @JvmStatic
        fun unexpectedError(exception: Throwable?): RetrofitException =
            RetrofitException(exception?.message, null, -1, Kind.UNEXPECTED, exception, null)
    }

    /** Shows the failure's message to the user. */
    fun showError() {
        val context = co.classplus.app.ClassplusApplication.context
        // Falls back to a generic string resource when neither the body nor the exception supplied
        // a message.
        android.widget.Toast.makeText(context, getErrorMessage() ?: context.getString(co.rios.vmkev.R.string.something_went_wrong),
            android.widget.Toast.LENGTH_SHORT).show()
    }
}
