package data

import app.constants.Constants
import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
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

    /** The saved user and role details, of the role's UserLoginDetails subclass. */
    fun getUserDetails(): UserLoginDetails?

    fun getOrganizationId(): Int

    /** The organisation's details as last loaded. */
    fun getOrgDetails(): OrganizationDetails?

    fun saveOrgDetails(details: OrganizationDetails)

    /** A parent's chosen child, -1 for none. */
    fun getSelectedStudentId(): Int

    fun setSelectedStudentId(studentId: Int)

    fun setWebSocketEnabled(enabled: Int)

    fun setTermsAccepted(accepted: Int)

    fun isAutoApkUpdateEnabled(): Boolean

    fun getLatestApkVersion(): String?

    fun getApkUrl(): String?

    fun isShowUpdatePrompt(): Boolean

    fun setShowUpdatePrompt(show: Boolean)

    fun getUpdatePromptTime(): Long

    fun setUpdatePromptTime(time: Long)

    fun isInstallPermissionAsked(): Boolean

    fun setInstallPermissionAsked(asked: Boolean)

    fun generateOtp(body: JsonObject): Single<JsonObject>

    fun loginUser(body: JsonObject): Single<JsonObject>

    fun getUserData(token: String?): Single<JsonObject>

    fun getOrgDetails(token: String?, orgId: Int): Single<OrgDetailsResponse>

    fun getConfig(token: String?): Single<JsonObject>

    fun getSettings(token: String?): Single<JsonObject>

    fun getAppFeatures(token: String?): Single<JsonObject>

    fun getTutorInfo(token: String?): Single<JsonObject>

    fun getActiveSurvey(token: String?): Single<JsonObject>

    fun getTermsStatus(token: String?): Single<JsonObject>

    // Home cards
    fun getHomeCards(token: String?, subcategory: String?): Single<JsonObject>

    fun sendCardAction(token: String?, body: JsonObject): Single<JsonObject>

    /** Whether cards show the user's own badge instead of their call to action (1 = yes). */
    fun getDisplayFlag(): Int? = Constants.Answer.NO.value
}
