package data

import android.content.Context
import app.constants.Constants
import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import co.rios.vmkev.R
import co.classplus.app.data.network.retrofit.ApiService
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Single
import co.classplus.app.data.model.calsalor.CalsaLorModel
import co.classplus.app.data.model.student.dashboard.StudentBatchTestsResponse
import co.classplus.app.data.model.student.dashboard.StudentDashboardResponse

/**
 * Keeps the session in the app's preferences and calls the server through [ApiService].
 */
class AppDataManager(private val context: Context, private val api: ApiService) : DataManager {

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

    override fun getUserDetails(): UserLoginDetails? =
        prefs.getString(KEY_USER_DETAILS, null)?.let { UserLoginDetails.parseUserDetailsV2(JsonObject().apply {
            add("data", Gson().fromJson(it, JsonObject::class.java))
        }) }

    override fun getOrganizationId(): Int = context.resources.getInteger(R.integer.org_id)

    override fun getOrgDetails(): OrganizationDetails? =
        prefs.getString(KEY_ORG_DETAILS, null)?.let { Gson().fromJson(it, OrganizationDetails::class.java) }

    override fun saveOrgDetails(details: OrganizationDetails) {
        prefs.edit().putString(KEY_ORG_DETAILS, Gson().toJson(details)).apply()
    }

    override fun getSelectedStudentId(): Int = prefs.getInt(KEY_SELECTED_STUDENT, Constants.Answer.INVALID.value)

    override fun setSelectedStudentId(studentId: Int) {
        prefs.edit().putInt(KEY_SELECTED_STUDENT, studentId).apply()
    }

    override fun setWebSocketEnabled(enabled: Int) {
        prefs.edit().putInt(KEY_WEB_SOCKET, enabled).apply()
    }

    override fun setTermsAccepted(accepted: Int) {
        prefs.edit().putInt(KEY_TERMS_ACCEPTED, accepted).apply()
    }

    override fun isAutoApkUpdateEnabled(): Boolean =
        getOrgDetails()?.isAutoApkUpdateEnabled == Constants.Answer.YES.value

    override fun getLatestApkVersion(): String? = getOrgDetails()?.latestApkVersion

    override fun getApkUrl(): String? = getOrgDetails()?.apkURL

    override fun isShowUpdatePrompt(): Boolean = prefs.getBoolean(KEY_SHOW_UPDATE_PROMPT, true)

    override fun setShowUpdatePrompt(show: Boolean) {
        prefs.edit().putBoolean(KEY_SHOW_UPDATE_PROMPT, show).apply()
    }

    override fun getUpdatePromptTime(): Long = prefs.getLong(KEY_UPDATE_PROMPT_TIME, 0L)

    override fun setUpdatePromptTime(time: Long) {
        prefs.edit().putLong(KEY_UPDATE_PROMPT_TIME, time).apply()
    }

    override fun isInstallPermissionAsked(): Boolean = prefs.getBoolean(KEY_INSTALL_PERMISSION_ASKED, false)

    override fun setInstallPermissionAsked(asked: Boolean) {
        prefs.edit().putBoolean(KEY_INSTALL_PERMISSION_ASKED, asked).apply()
    }

    override fun generateOtp(body: JsonObject): Single<JsonObject> = api.generateOtp(body)

    override fun loginUser(body: JsonObject): Single<JsonObject> = api.loginUser(body)

    override fun getUserData(token: String?): Single<JsonObject> = api.getUserData(token)

    override fun getOrgDetails(token: String?, orgId: Int): Single<OrgDetailsResponse> = api.getOrgDetails(token, orgId)

    override fun getConfig(token: String?): Single<JsonObject> = api.getConfig(token)

    override fun getSettings(token: String?): Single<JsonObject> = api.getSettings(token)

    override fun getAppFeatures(token: String?): Single<JsonObject> = api.getAppFeatures(token)

    override fun getTutorInfo(token: String?): Single<JsonObject> = api.getTutorInfo(token)

    override fun getActiveSurvey(token: String?): Single<JsonObject> = api.getActiveSurvey(token)

    override fun getTermsStatus(token: String?): Single<JsonObject> = api.getTermsStatus(token)

    override fun getSelectedBatchId(): Int = prefs.getInt(KEY_SELECTED_BATCH, Constants.Answer.INVALID.value)

    override fun getTutorDashboard(token: String?): Single<CalsaLorModel> = api.getTutorDashboard(token)

    override fun getStudentDashboard(token: String?, selectedBatchId: Int?): Single<StudentDashboardResponse> =
        api.getStudentDashboard(token, selectedBatchId)

    override fun getRennoLix(token: String?, batchCode: String?, selectedBatchId: Int?): Single<StudentBatchTestsResponse> =
        api.getStudentBatchTests(token, batchCode, selectedBatchId)
    override fun getBatches(token: String?) = api.getBatches(token)

    override fun getBatchDetails(token: String?, batchCode: String?) = api.getBatchDetails(token, batchCode)

    override fun getBatchTests(token: String?, batchCode: String?, search: String?, offset: Int, limit: Int) =
        api.getBatchTests(token, batchCode, search, offset, limit)

    override fun startBatchTest(token: String?, batchTestId: Int) = api.startBatchTest(token, batchTestId)

    override fun getHelpVideos(): List<co.classplus.app.data.model.jwplayer.HelpVideoData>? =
        prefs.getString("help_videos", null)?.let { Gson().fromJson(it, Array<co.classplus.app.data.model.jwplayer.HelpVideoData>::class.java).toList() }

    override fun saveHelpVideos(videos: List<co.classplus.app.data.model.jwplayer.HelpVideoData>) {
        prefs.edit().putString("help_videos", Gson().toJson(videos)).apply()
    }
    // fees
    override fun getSelectedTutorId(): Int = prefs.getInt(KEY_SELECTED_TUTOR, Constants.Answer.INVALID.value)

    override fun getCaretakerUpcomingSummary(token: String?, filterKey: String?, startDate: String?, endDate: String?,
                                             tutorId: Int?, batchIds: String?) =
        api.getUpcomingSummary(token, filterKey, startDate, endDate, tutorId, batchIds)

    override fun getUpcomingSummary(token: String?, filterKey: String?, startDate: String?, endDate: String?, tutorId: Int?) =
        api.getUpcomingSummary(token, filterKey, startDate, endDate, tutorId, null)

    override fun getPaidSummary(token: String?, filterKey: String?, startDate: String?, endDate: String?,
                                tutorId: Int?, batchIds: String?) =
        api.getPaidSummary(token, filterKey, startDate, endDate, tutorId, batchIds)

    override fun getCaretakerTransactions(token: String?, status: String?, filterKey: String?, limit: Int, offset: Int,
                                          startDate: String?, endDate: String?, tutorId: Int?, batchIds: String?) =
        api.getFeeTransactions(token, status, filterKey, limit, offset, startDate, endDate, tutorId, batchIds)

    override fun getTransactions(token: String?, status: String?, filterKey: String?, limit: Int, offset: Int,
                                 startDate: String?, endDate: String?, tutorId: Int?) =
        api.getFeeTransactions(token, status, filterKey, limit, offset, startDate, endDate, tutorId, null)

    override fun sendInstallmentReminder(token: String?, recordId: Int, instalmentId: Int, tutorId: Int?) =
        api.sendInstallmentReminder(token, recordId, instalmentId, tutorId)

    override fun getBatches(token: String?, tutorId: String?, batchType: String?) = api.getFeeBatches(token, tutorId, batchType)

    // tests
    override fun getSmsSetting(): Int =
        app.store.SharedDataStore.settingsFlow.value?.get("smsEnabled")?.asInt ?: Constants.Answer.NO.value

    override fun getTutorId(): Int =
        (getUserDetails() as? co.classplus.app.data.model.login_signup_otp.TutorLoginDetails)?.tutorId ?: Constants.Answer.INVALID.value

    override fun createBatchTest(token: String?, batchCode: String?, body: JsonObject) = api.createBatchTest(token, batchCode, body)

    override fun updateBatchTest(token: String?, batchTestId: Int, body: JsonObject) = api.updateBatchTest(token, batchTestId, body)

    override fun getBatchTestStats(token: String?, batchTestId: Int, sortBy: String?, order: String?, offset: Int, limit: Int) =
        api.getBatchTestStats(token, batchTestId, sortBy, order, offset, limit)

    private val KEY_SELECTED_TUTOR = "selected_tutor_id"

    private companion object {
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_GUEST_TOKEN = "guest_token"
        const val KEY_LOGIN_MODE = "login_mode"
        const val KEY_USER_ID = "user_id"
        const val KEY_USER_TYPE = "user_type"
        const val KEY_USER_DETAILS = "user_details"
        const val KEY_NOTIFICATION_COUNT = "notification_count"
        const val KEY_ORG_DETAILS = "org_details"
        const val KEY_SELECTED_STUDENT = "selected_student_id"
        const val KEY_WEB_SOCKET = "web_socket_enabled"
        const val KEY_TERMS_ACCEPTED = "terms_accepted"
        const val KEY_SHOW_UPDATE_PROMPT = "show_update_prompt"
        const val KEY_UPDATE_PROMPT_TIME = "update_prompt_time"
        const val KEY_INSTALL_PERMISSION_ASKED = "install_permission_asked"
        const val KEY_SELECTED_BATCH = "selected_batch_id"
    }
}
