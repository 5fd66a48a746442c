/*
 * Reads a login answer into the subclass that matches the user's role: parseUserDetailsV2 checks
 * data.user.type, picks a class and lets Gson fill it, so role fields land only in the matching
 * subclass.
 */
package co.classplus.app.data.model.login_signup_otp

import app.constants.Constants
import co.classplus.app.data.model.base.UserBaseModel
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * What the server returns on login: the user, the session token and the unread notification
 * count; the role's own details are in the subclasses.
 */
open class UserLoginDetails {
    var user: UserBaseModel = UserBaseModel()
    var token: String? = null
    var notificationCount: Int = 0

    companion object {
        /**
         * Reads the response's "data" object into the subclass of the user's role, or null when
         * the response has no user with a type.
         */
        @JvmStatic
        fun parseUserDetailsV2(jsonObject: JsonObject): UserLoginDetails? = try {
            val data = jsonObject.getAsJsonObject("data")
            // A missing "data", "user" or "type" gives null here; a type that isn't a number
            // throws and is caught below.
            val type = data?.getAsJsonObject("user")?.get("type")?.asInt
            // For example, a type equal to Constants.UserRole.STUDENT.value yields
            // StudentLoginDetails with its studentId, while a type matching no role yields the
            // base class, losing any role fields.
            val model = when (type) {
                Constants.UserRole.TUTOR.value -> TutorLoginDetails::class.java
                Constants.UserRole.STUDENT.value -> StudentLoginDetails::class.java
                Constants.UserRole.PARENT.value -> ParentLoginDetails::class.java
                Constants.UserRole.GUEST.value -> GuestLoginDetails::class.java
                null -> null
                else -> UserLoginDetails::class.java
            }
            model?.let { Gson().fromJson(data, it) }
        } catch (e: RuntimeException) {
            // a malformed body: Gson's cast, state and syntax errors
            null
        }

        @JvmStatic
        fun parseNotificationCount(userLoginDetails: UserLoginDetails): Int = userLoginDetails.notificationCount
    }
}
