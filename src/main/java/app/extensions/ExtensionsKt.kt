/*
 * Small helpers shared across the app: view visibility and sizing, null-tolerant checks on
 * strings, numbers and booleans, Base64 and text styling, and turning Retrofit responses or
 * throwables into RetrofitException values. Each function stands alone and keeps no state, so they
 * can be called in any order. Many checks come in pairs: an extension and a plain top-level
 * function with its own @JvmName. The plain form gives Java callers a static method whose JVM name
 * does not clash with the extension compiled for the same parameter type.
 */
@file:JvmName("ExtensionsKt")

package app.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.Base64
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import app.config.AppInfo
import app.constants.AccessModes
import app.constants.Constants
import app.constants.ErrorLogger
import app.constants.ScreenUtils
import app.formatting.TimeUtils

import co.classplus.app.ClassplusApplication
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.common.splash.KSplashActivity
import co.classplus.app.ui.common.view.LoadingButton

import co.rios.vmkev.R

import com.google.gson.JsonObject

import java.io.IOException

import kotlin.math.pow
import kotlin.math.roundToLong

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

/**
 * A null value is never greater, so intGreaterThan(null, -5) is false.
 */
fun intGreaterThan(value: Int?, than: Int) = value != null && value > than

fun View.setVisible() {
    // The setter is called only when the state actually changes, so an already visible view is
    // left untouched.
    if (visibility.differs(View.VISIBLE)) visibility = View.VISIBLE
}

fun View.setGone() {
    if (visibility.differs(View.GONE)) visibility = View.GONE
}

fun View.setInvisible() {
    if (visibility.differs(View.INVISIBLE)) visibility = View.INVISIBLE
}

fun View.setHeightDp(height: Float) {
    // A view with no layout params yet is left unchanged. Assigning the params back makes the view
    // request a new layout with the new height.
    val params = layoutParams ?: return
    params.height = ScreenUtils.dpToPx(height)
    layoutParams = params
}


fun Boolean?.toVisibleOrGone() = if (this == true) View.VISIBLE else View.GONE
fun Boolean?.toVisibleOrInvisible() = if (this == true) View.VISIBLE else View.INVISIBLE
fun Boolean?.toGoneIfTrue() = if (this == true) View.GONE else View.VISIBLE

/**
 * The coroutine is tied to the owner's lifecycleScope, so collection stops when that scope is
 * cancelled on destroy. Each emitted value is handed to result on the scope's dispatcher.
 */
fun <T> LifecycleOwner.safeCollectFlow(flow: Flow<T>, result: (T) -> Unit) {
    lifecycleScope.launch {
        flow.collect { result(it) }
    }
}

// Double
fun Double.roundWithPrecision(precision: Int): Long {
    // The result stays scaled and is not divided back: 3.14159 with precision 2 becomes 314.159,
    // which rounds to 314.
    return (this * 10.0.pow(precision)).roundToLong()
}

// String
fun String?.base64Encode(): String? =
    this?.let { Base64.encodeToString(it.toByteArray(), Base64.DEFAULT).trim() }

fun String?.base64Decode(): String? = this?.let { String(Base64.decode(it, Base64.DEFAULT)) }

/**
 * Checks that decoding and then re-encoding gives back the same text. The encoded result is
 * trimmed, so a trailing newline added by Base64.DEFAULT does not break the comparison.
 */
fun String?.isValidBase64(): Boolean = if (this == null) false else base64Decode().base64Encode() == this

fun String?.isNotNullOrEmpty(): Boolean = this != null && this.length > 0

fun String?.isNotNullOrBlank(): Boolean = this != null && this.trim().isNotEmpty()

fun String?.isEmptyOrNull(): Boolean = this == null || this.length == 0

fun String?.isYesText(): Boolean = this != null && this == Constants.Answer.YES.value.toString()

fun String?.isNoText(): Boolean = this != null && this == Constants.Answer.NO.value.toString()

fun String?.isYesString(): Boolean = isYesText()

fun String?.isNotEmpty(): Boolean = isNotNullOrEmpty()

@JvmName("isNotEmptyText")
fun isNotEmpty(text: String?): Boolean = text.isNotNullOrEmpty()

@SuppressLint("DefaultLocale")
fun String.capitalizeWord(): String {
    // Only the first character of each piece is uppercased and the rest stays as is. Splitting on
    // single spaces keeps the empty pieces between repeated spaces, so "hello  world" becomes
    // "Hello  World".
    return this.split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.uppercase() } }
}

// Boolean
fun Boolean?.isTrue(): Boolean = this == true

// Long
fun Long?.toDurationText(): String =
    if (this != null && this >= 0) TimeUtils.formatSeconds(this / 1000f) else "0:00"

// Int
fun Int?.isNo(): Boolean = this == Constants.Answer.NO.value

/**
 * Only an exact 0 maps to 1. Every other value, null included, maps to 0.
 */
fun Int?.toFlag(): Int = if (this == 0) 1 else 0

inline val Int?.isYes: Boolean
    get() = this == Constants.Answer.YES.value

@JvmName("isYesFlag")
fun Int?.isYes(): Boolean = isYes

@JvmName("isYesValue")
fun isYes(value: Int?): Boolean = value.isYes

inline val Boolean?.yesNo: Int
    get() = when {
        this == true -> Constants.Answer.YES.value
        this == false -> Constants.Answer.NO.value
        else -> Constants.Answer.INVALID.value
    }

fun String?.regAccepted(regex: Regex?): Boolean =
    isNotNullOrEmpty() && regex != null && this?.matches(regex) == true

fun Boolean?.isFalse(): Boolean = this == false

fun Boolean?.isFalseOrNull(): Boolean = this == false || this == null

fun String?.isTenDigits(): Boolean {
    return this != null && this.length == 10 && this.isAllDigits()
}

fun CharSequence?.isAllDigits(): Boolean {
    if (this == null) return false
    var index = 0
    while (index < length) {
        // The loop steps by code point, so a surrogate pair counts as one character.
        // Character.isDigit also accepts non-ASCII digits, and an empty sequence returns true.
        val codePoint = Character.codePointAt(this, index)
        if (!Character.isDigit(codePoint)) return false
        index += Character.charCount(codePoint)
    }
    return true
}

fun Int.isGuestOrTutor() =
    this == Constants.UserRole.GUEST.value || this == Constants.UserRole.TUTOR.value

fun Int.isGuestOrInvalid() =
    this == Constants.UserRole.GUEST.value || this == Constants.Answer.INVALID.value

fun Iterable<Any>?.joinNullSafe(delimiter: CharSequence): String {
    // A null iterable gives the literal text "null", while an empty one gives "".
    return this?.joinToString(delimiter) ?: "null"
}

fun View.shake() {
    val shakeAnimation = AnimationUtils.loadAnimation(this.context, R.anim.anim_shake)
    this.startAnimation(shakeAnimation)
}

fun Context.openSplashAndKill() {
    val intent = Intent(this, KSplashActivity::class.java).apply {
        action = "ACTION_KILL"
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so the splash
        // screen becomes the only one. NEW_TASK also allows starting it from a context that is not
        // an Activity.
        addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
    }
    this.startActivity(intent)
}

/**
 * when(true) picks the first branch whose condition is true. A null string fails every
 * contentEquals check and ends up false.
 */
fun String?.isYoutubePlayer(): Boolean = when (true) {
    (this?.contentEquals(AccessModes.VideoType.YOUTUBE_NEW.type) == true ||
            this?.contentEquals(AccessModes.VideoType.YOUTUBE_HTML.type) == true ||
            this?.contentEquals(AccessModes.VideoType.YOUTUBE_EXO.type) == true) -> true
    else -> false
}

fun String?.appendPaymentFlowParam(): String? {
    // The parameter is joined with "&", so the string should already hold a query. "a?x=1" becomes
    // "a?x=1&isNewPaymentFlow=0".
    return if (this != null) "$this&isNewPaymentFlow=0" else null
}

fun String?.appendApkVersionParam(): String? {
    return if (this != null) this + "&is_apk=" + ClassplusApplication.appContext.getString(R.string.is_apk) else null
}

fun Int.differs(other: Int) = this != other

fun Context.showToast(text: String?, duration: Int = Toast.LENGTH_SHORT) {
    if (text != null) Toast.makeText(this, text, duration).show()
}

fun String.highlightPart(searchString: String): SpannableString {
    val spanString = SpannableString(this)
    // Only the first match is found, and the search is case-sensitive.
    val startIndex = this.indexOf(searchString)
    // Nothing to highlight when the search string is absent
    if (startIndex < 0) return spanString
    val endIndex = startIndex + searchString.length
    spanString.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spanString
}

fun TextView.setSpannableString(text: String, from: Int = 0, to: Int = text.length) {
    val spannableString = SpannableStringBuilder(text)
    // The default from and to make the whole text bold.
    spannableString.setSpan(StyleSpan(Typeface.BOLD), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    setText(spannableString)
}

fun Int?.dpToPx(context: Context?): Int {
    context ?: return 0
    // A null context or a null value gives 0. toInt() truncates: 10dp at density 2.625 gives 26.25
    // px, which becomes 26.
    return this?.let {
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            it.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    } ?: 0
}

fun LoadingButton.setLoading(loading: Boolean) {
    this.showProgress(loading)
}

fun Resources.getFloatValue(resId: Int): Float {
    val value = TypedValue()
    // resolveRefs is true, so a resource that points to another one is followed to its final value
    // before the float is read.
    this.getValue(resId, value, true)
    return value.float
}

fun WebView?.injectBuildInfo() {
    // The JsonObject is turned into its JSON text and wrapped in single quotes. This passes it as
    // a string argument to the page's updateBuildInfo function.
    this?.loadUrl(
        "javascript:updateBuildInfo('" + JsonObject().apply {
            addProperty("appVersion", AppInfo.appVersion())
            addProperty("apiVersion", AppInfo.apiVersion())
            add("deviceInfo", JsonObject().apply {
                addProperty("brand", Build.BRAND)
                addProperty("model", Build.MODEL)
                addProperty("sdk", Build.VERSION.SDK_INT)
                addProperty("deviceId", ClassplusApplication.getDeviceId())
            })
        } + "')"
    )
}

fun View?.hideKeyboard(): Boolean {
    if (this == null) return false
    // The result is false for a null view, a missing input service or any caught exception.
    // Otherwise it is whatever hideSoftInputFromWindow reports.
    var hidden = false
    try {
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (manager != null) {
            hidden = manager.hideSoftInputFromWindow(windowToken, 0)
        }
    } catch (e: Exception) {
        ErrorLogger.logException(e)
    }
    return hidden
}

/**
 * A successful response gives null, meaning no error. A null response becomes an unexpected error,
 * and any other response becomes an HTTP error carrying the request URL.
 */
fun <T> Response<T>?.retrofitExceptionFromResponse(retrofit: Retrofit? = null): RetrofitException? = when {
    this != null && isSuccessful -> null
    this == null -> RetrofitException.unexpectedError(Exception("Initilisation Exception"))
    else -> RetrofitException.httpError(raw().request().url().toString(), this, retrofit)
}

fun Throwable?.retrofitExceptionFromThrowable(retrofit: Retrofit?): RetrofitException = when (this) {
    is HttpException -> {
        val response = response()
        // Codes of 500 and above become a server error with a message such as "503 Internal Server
        // Error". Lower codes go to httpError together with the response.
        if (code() >= 500) {
            RetrofitException.serverError(this, "${code()} Internal Server Error")
        } else {
            RetrofitException.httpError(response?.raw()?.request()?.url()?.toString(), response, retrofit)
        }
    }

    is IOException -> RetrofitException.networkError(this)
    else -> RetrofitException.unexpectedError(this)
}

fun isEmail(email: CharSequence?): Boolean {
    // Null or empty input is rejected before the platform email pattern is applied.
    if (email.isNullOrEmpty()) return false
    return Patterns.EMAIL_ADDRESS.matcher(email).matches()
}

val Int?.notInvalid get() = this != null && this != Constants.Answer.INVALID.value

val Int?.isInvalid get() = this == null || this == Constants.Answer.INVALID.value

/**
 * The Int INVALID value is widened to Long, so both the Int and Long checks compare against the
 * same number.
 */
val Long?.notInValid get() = this != null && this != Constants.Answer.INVALID.value.toLong()

val Long?.isInValid get() = this == null || this == Constants.Answer.INVALID.value.toLong()

fun View.makeVisible() = setVisible()

val Boolean?.toVisibleOrGone: Int get() = toVisibleOrGone()

/** An attempts count that sets no limit: -1 (unlimited) or below. */
fun Long.isInvalidLong(): Boolean = this < 0
// The top-level forms of the checks above, and a JSON value set like a map's.
@JvmName("isGreaterThanValue")
fun isGreaterThan(value: Int?, than: Int): Boolean = intGreaterThan(value, than)

/**
 * The extension form of intGreaterThan, so a null receiver is never greater.
 */
fun Int?.isGreaterThan(than: Int): Boolean = intGreaterThan(this, than)

fun Int?.isNotInvalid(): Boolean = notInvalid

@JvmName("visibleOrGone")
fun toVisibleOrGone(visible: Boolean?): Int = visible.toVisibleOrGone()

@JvmName("visibleOrInvisible")
fun toVisibleOrInvisible(visible: Boolean?): Int = visible.toVisibleOrInvisible()

@JvmName("isTrueValue")
fun isTrue(value: Boolean?): Boolean = value.isTrue()

/**
 * The Java-callable form. It takes non-null arguments, so it only returns 0 when the dp value is 0
 * or rounds down to 0.
 */
@JvmName("dpToPixels")
fun dpToPx(dp: Int, context: Context): Int = dp.dpToPx(context)

