package data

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

    // Live classes (issue 19)
    fun getLiveSessions(offset: Int, limit: Int): Single<JsonObject>

    fun getLiveSession(id: Int): Single<JsonObject>

    fun getLiveRoom(id: Int): Single<JsonObject>

    fun postLiveAction(id: Int, body: JsonObject): Single<JsonObject>

    fun updateLiveSettings(id: Int, body: JsonObject): Single<JsonObject>

    fun answerLivePoll(id: Int, pollId: String, body: JsonObject): Single<JsonObject>

    fun getLiveLeaderboard(id: Int): Single<JsonObject>

    fun getLiveCourse(id: Int): Single<JsonObject>

    /** The organisation's live-class settings, as the last live class gave them. */
    fun getLiveOrgSettings(): co.classplus.app.data.model.live.LiveOrgSettings?

    fun setLiveOrgSettings(settings: co.classplus.app.data.model.live.LiveOrgSettings?)
}
