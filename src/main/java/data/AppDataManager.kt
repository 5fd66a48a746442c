package data

import android.content.Context
import app.constants.Constants
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import co.classplus.app.data.network.retrofit.ApiService
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Single

/**
 * Keeps the session in the app's preferences and calls the server through [ApiService].
 */
class AppDataManager(context: Context, private val api: ApiService) : DataManager {

    private val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    override val guestToken: String?
        get() = prefs.getString(KEY_GUEST_TOKEN, null)

    override fun getAccessToken(): String? = prefs.getString(KEY_ACCESS_TOKEN, null)

    override fun getLoginMode(): Int = prefs.getInt(KEY_LOGIN_MODE, Constants.LoginMode.MODE_LOGGED_OUT.type)

    override fun getUserType(): Int = prefs.getInt(KEY_USER_TYPE, Constants.Answer.INVALID.value)

    override fun getUserId(): Int = prefs.getInt(KEY_USER_ID, Constants.Answer.INVALID.value)

    override fun setNotificationCount(count: Int) {
        prefs.edit().putInt(KEY_NOTIFICATION_COUNT, count).apply()
    }

    override fun saveLoginSession(userLoginDetails: UserLoginDetails) {
        prefs.edit()
            .putString(KEY_ACCESS_TOKEN, userLoginDetails.token)
            .putInt(KEY_LOGIN_MODE, Constants.LoginMode.MODE_LOGGED_IN.type)
            .apply()
    }

    override fun saveUserDetails(userLoginDetails: UserLoginDetails) {
        prefs.edit()
            .putInt(KEY_USER_ID, userLoginDetails.user.id)
            .putInt(KEY_USER_TYPE, userLoginDetails.user.type)
            .putString(KEY_USER_DETAILS, Gson().toJson(userLoginDetails))
            .apply()
    }

    override fun generateOtp(body: JsonObject): Single<JsonObject> = api.generateOtp(body)

    override fun loginUser(body: JsonObject): Single<JsonObject> = api.loginUser(body)

    private companion object {
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_GUEST_TOKEN = "guest_token"
        const val KEY_LOGIN_MODE = "login_mode"
        const val KEY_USER_ID = "user_id"
        const val KEY_USER_TYPE = "user_type"
        const val KEY_USER_DETAILS = "user_details"
        const val KEY_NOTIFICATION_COUNT = "notification_count"
    }
}
