package data

import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import com.google.gson.JsonObject
import io.reactivex.Single

/**
 * The app's one way to its data: the stored session and the server's endpoints.
 */
interface DataManager {

    /** The token of a guest session, sent with the login that ends it. */
    val guestToken: String?

    fun getAccessToken(): String?

    /** A Constants.LoginMode type. */
    fun getLoginMode(): Int

    /** A Constants.UserRole value, or -1 before login. */
    fun getUserType(): Int

    fun getUserId(): Int

    fun setNotificationCount(count: Int)

    /** Stores the session token and marks the app logged in. */
    fun saveLoginSession(userLoginDetails: UserLoginDetails)

    /** Stores the user and the role's own details. */
    fun saveUserDetails(userLoginDetails: UserLoginDetails)

    fun generateOtp(body: JsonObject): Single<JsonObject>

    fun loginUser(body: JsonObject): Single<JsonObject>
}
