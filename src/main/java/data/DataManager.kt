package data

import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.Observable
import model.ContentItem
import model.ContentTopic
import java.io.File
import co.classplus.app.data.model.notices.history.NoticeHistoryItem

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

    /** Constants.Answer values of the user's e-mail, SMS and group-study settings. */
    fun getEmailStatus(): Int

    fun setEmailStatus(status: Int)

    fun getSmsStatus(): Int

    fun setSmsStatus(status: Int)

    fun getGroupStudyStatus(): Int

    fun setGroupStudyStatus(status: Int)

    /** The device's own notification switches. */
    fun isNotificationEnabled(): Boolean

    fun setNotificationEnabled(enabled: Boolean)

    fun isPushEnabled(): Boolean

    fun setPushEnabled(enabled: Boolean)

    /** Whether the organisation offers group study. */
    fun hasFeature(): Boolean

    /** The id this device is known by to the server, if it has one. */
    fun getDeviceId(): String?

    fun updateSettings(token: String?, body: JsonObject): Single<JsonObject>

    fun removeDevice(token: String?, body: JsonObject): Single<JsonObject>

    /** Forgets the session and everything stored for the user. */
    fun setUserAsLoggedOut()

    fun getContent(topicId: String?): Observable<List<ContentItem>>

    /** Every content item of the user, for offline use. */
    fun getAllContent(): Observable<List<ContentItem>>

    fun getTopics(): Observable<List<ContentTopic>>

    fun getContentByType(type: Int): Observable<List<ContentItem>>

    /** Deletes the item; the next content read comes after the deletion. */
    fun removeContent(id: String)

    fun deleteContent(id: Int)

    /** Records that the user viewed the item at [viewedAt] (isOffline a Constants.Answer value). */
    fun updateViewStatus(contentId: String?, viewedAt: String, isOffline: Int)

    /** Downloads the item's file into the user's offline folder (else the cache). */
    fun downloadContent(userId: Int, fileUrl: String, contentId: String, keepOffline: Boolean): Observable<File>

    fun syncOfflineContent(token: String?, body: JsonObject): Single<JsonObject>

    fun getNotice(token: String?, noticeId: Int): Single<NoticeHistoryItem>

    fun downloadFile(url: String, target: File): Single<File>
}
