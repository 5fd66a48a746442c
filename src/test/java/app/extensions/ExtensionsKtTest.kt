/*
 * Unit-tests the extension helpers as plain JUnit tests: yes/no flag conversions, null and -1 as
 * invalid markers, visibility from nullable booleans, digit and text checks, and turning
 * throwables or responses into a RetrofitException of the matching kind.
 */
package app.extensions

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import co.classplus.app.data.network.retrofit.RetrofitException
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

class ExtensionsKtTest {

    @Test
    fun yesNoFlagsFollowAnswerCodes() {
        assertTrue(1.isYes)
        assertFalse(null.isYes)
        assertTrue(0.isNo())
        assertFalse(null.isNo())
        assertEquals(1, true.yesNo)
        assertEquals(0, false.yesNo)
        assertEquals(-1, (null as Boolean?).yesNo)
        // toFlag inverts: 0 becomes 1, 1 becomes 0, and null gives 0.
        assertEquals(1, 0.toFlag())
        assertEquals(0, 1.toFlag())
        assertEquals(0, null.toFlag())
        assertTrue("1".isYesText())
        // The text "1" counts as yes; the word "yes" does not.
        assertFalse("yes".isYesText())
        assertTrue("0".isNoText())
    }

    @Test
    fun invalidChecksTreatNullAndMinusOneAlike() {
        assertTrue(null.isInvalid)
        assertTrue((-1).isInvalid)
        assertTrue(5.notInvalid)
        // Long has its own spellings, notInValid and isInValid, with the same null and -1 rule.
        assertFalse((-1L).notInValid)
        assertTrue((null as Long?).isInValid)
        // Codes 0 and 3 count as guest or tutor; 1 does not.
        assertTrue(0.isGuestOrTutor())
        assertTrue(3.isGuestOrTutor())
        assertFalse(1.isGuestOrTutor())
        assertTrue((-1).isGuestOrInvalid())
        assertTrue(intGreaterThan(3, 2))
        assertFalse(intGreaterThan(null, 2))
    }

    @Test
    fun visibilityFromNullableBooleans() {
        assertEquals(View.VISIBLE, true.toVisibleOrGone())
        assertEquals(View.GONE, (null as Boolean?).toVisibleOrGone())
        assertEquals(View.INVISIBLE, false.toVisibleOrInvisible())
        assertEquals(View.GONE, true.toGoneIfTrue())
        assertTrue((null as Boolean?).isFalseOrNull())
        assertFalse((null as Boolean?).isFalse())
    }

    @Test
    fun digitAndTextChecks() {
        assertTrue("9876543210".isTenDigits())
        assertFalse("98765 4321".isTenDigits())
        // The empty string passes as all digits, while null fails.
        assertTrue("".isAllDigits())
        assertFalse((null as CharSequence?).isAllDigits())
        assertTrue(" a ".isNotNullOrBlank())
        assertFalse("  ".isNotNullOrBlank())
        // Only each word's first letter is upper-cased; the rest keep their case.
        assertEquals("HELLO World", "hELLO world".capitalizeWord())
        // The result stays scaled: 3.14159 × 10² = 314.159, kept as 314.
        assertEquals(314L, 3.14159.roundWithPrecision(2))
        // The flag is appended with "&" even when the string has no query yet.
        assertEquals("url&isNewPaymentFlow=0", "url".appendPaymentFlowParam())
        assertEquals("null", (null as Iterable<Any>?).joinNullSafe(","))
    }

    @Test
    fun throwablesBecomeRetrofitExceptionsByKind() {
        val body = ResponseBody.create(MediaType.parse("application/json"), """{"message":"Invalid OTP","errors":{"otp":"wrong"}}""")
        // A 400 whose body has an errors object is a validation error, and its message is read
        // from the body.
        val client = HttpException(Response.error<Any>(400, body)).retrofitExceptionFromThrowable(null)
        assertEquals(400, client.statusCode)
        assertTrue(client.isValidationError)
        assertEquals("Invalid OTP", client.getErrorMessage())

        val server = HttpException(Response.error<Any>(503, ResponseBody.create(null, ""))).retrofitExceptionFromThrowable(null)
        // A 503 with an empty body is not a validation error and gives this message instead.
        assertEquals("503 Internal Server Error", server.getErrorMessage())
        assertFalse(server.isValidationError)

        assertEquals(RetrofitException.Kind.NETWORK, IOException("down").retrofitExceptionFromThrowable(null).kind)
        assertEquals(RetrofitException.Kind.UNEXPECTED, IllegalStateException().retrofitExceptionFromThrowable(null).kind)
        // A successful response yields no exception.
        assertEquals(null, Response.success("ok").retrofitExceptionFromResponse())
    }

    @Test
    fun floatResourceIsReadAsItsFloat() {
        // Resources is subclassed so that getValue fills a TYPE_FLOAT value with the raw bits of
        // 0.75; getFloatValue must turn those bits back into the float.
        val resources = object : Resources(null as ClassLoader?) {
            override fun getValue(id: Int, outValue: TypedValue, resolveRefs: Boolean) {
                outValue.type = TypedValue.TYPE_FLOAT
                outValue.data = 0.75f.toRawBits()
            }
        }
        assertEquals(0.75f, resources.getFloatValue(1), 0f)
    }
}
