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
import co.classplus.app.data.model.notices.history.NoticeHistoryItem
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import model.ContentItem
import model.ContentTopic
import java.io.File
import co.classplus.app.data.model.base.BatchBaseListModel
import co.classplus.app.data.model.enquiry.EnquiryActivitiesModel
import co.classplus.app.data.model.enquiry.EnquiryListModel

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

    // batch settings, tab order and a batch's students
    override fun archiveBatch(token: String?, body: JsonObject) = api.archiveBatch(token, body)

    override fun updateBatchCoownerPermission(token: String?, batchCode: String?, body: JsonObject) =
        api.updateBatchCoownerPermission(token, batchCode, body)

    override fun deleteBatchCoowner(token: String?, batchId: Int, body: JsonObject) = api.deleteBatchCoowner(token, batchId, body)

    override fun getBatchSettings(token: String?, batchCode: String?) = api.getBatchSettings(token, batchCode)

    override fun deleteBatch(token: String?, batchCode: String?) = api.deleteBatch(token, batchCode)

    override fun getBatchTabs(token: String?, batchCode: String?) = api.getBatchTabs(token, batchCode)

    override fun saveBatchTabs(token: String?, batchCode: String?, body: JsonObject) = api.saveBatchTabs(token, batchCode, body)

    override fun getBatchStudents(token: String?, batchCode: String?) = api.getBatchStudents(token, batchCode)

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
    override fun getEmailStatus(): Int = prefs.getInt(KEY_EMAIL_STATUS, getUserDetails()?.user?.isEmailEnabled ?: Constants.Answer.NO.value)

    override fun setEmailStatus(status: Int) {
        prefs.edit().putInt(KEY_EMAIL_STATUS, status).apply()
    }

    override fun getSmsStatus(): Int = prefs.getInt(KEY_SMS_STATUS, getUserDetails()?.user?.isSmsEnabled ?: Constants.Answer.NO.value)

    override fun setSmsStatus(status: Int) {
        prefs.edit().putInt(KEY_SMS_STATUS, status).apply()
    }

    override fun getGroupStudyStatus(): Int =
        prefs.getInt(KEY_GROUP_STUDY_STATUS, getUserDetails()?.user?.isGroupStudyEnabled ?: Constants.Answer.NO.value)

    override fun setGroupStudyStatus(status: Int) {
        prefs.edit().putInt(KEY_GROUP_STUDY_STATUS, status).apply()
    }

    override fun isNotificationEnabled(): Boolean = prefs.getBoolean(KEY_NOTIFICATION_ENABLED, true)

    override fun setNotificationEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_NOTIFICATION_ENABLED, enabled).apply()
    }

    override fun isPushEnabled(): Boolean = prefs.getBoolean(KEY_PUSH_ENABLED, true)

    override fun setPushEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_PUSH_ENABLED, enabled).apply()
    }

    override fun hasFeature(): Boolean =
        app.store.SharedDataStore.featuresFlow.value?.get("groupStudy")?.takeUnless { it.isJsonNull }?.asInt == Constants.Answer.YES.value

    override fun getDeviceId(): String? = co.classplus.app.ClassplusApplication.getDeviceId()

    override fun updateSettings(token: String?, body: JsonObject): Single<JsonObject> = api.updateSettings(token, body)

    override fun removeDevice(token: String?, body: JsonObject): Single<JsonObject> = api.removeDevice(token, body)

    override fun setUserAsLoggedOut() {
        prefs.edit().clear().apply()
    }

    /** Content writes in the order sent; a content read starts once those sent before it are done. */
    private var contentWrites: io.reactivex.Completable = io.reactivex.Completable.complete()

    private fun writeContent(call: Single<JsonObject>) {
        contentWrites = contentWrites.andThen(call.ignoreElement()).doOnError(app.constants.ErrorLogger::logException)
            .onErrorComplete().subscribeOn(io.reactivex.schedulers.Schedulers.io()).cache()
        contentWrites.subscribe()
    }

    private inline fun <reified T> readContent(read: Observable<JsonObject>): Observable<List<T>> =
        contentWrites.andThen(read).map { Gson().fromJson<List<T>>(it.getAsJsonArray("data"), object : TypeToken<ArrayList<T>>() {}.type) }

    override fun getContent(topicId: String?): Observable<List<ContentItem>> =
        readContent(api.getContent(getAccessToken(), topicId, null))

    override fun getAllContent(): Observable<List<ContentItem>> = readContent(api.getContent(getAccessToken(), null, null))

    override fun getTopics(): Observable<List<ContentTopic>> = readContent(api.getContentTopics(getAccessToken()))

    override fun getContentByType(type: Int): Observable<List<ContentItem>> =
        readContent(api.getContent(getAccessToken(), null, type))

    override fun removeContent(id: String) = writeContent(api.deleteContent(getAccessToken(), id))

    override fun deleteContent(id: Int) = removeContent(id.toString())

    override fun updateViewStatus(contentId: String?, viewedAt: String, isOffline: Int) = writeContent(
        api.updateViewStatus(getAccessToken(), contentId, JsonObject().apply {
            addProperty("viewedAt", viewedAt)
            addProperty("isOffline", isOffline)
        }))

    override fun downloadContent(userId: Int, fileUrl: String, contentId: String, keepOffline: Boolean): Observable<File> {
        val folder = File(if (keepOffline) context.filesDir else context.cacheDir, "offline/$userId")
        return downloadFile(fileUrl, File(folder, "$contentId-${fileUrl.substringBefore('?').substringAfterLast('/')}")).toObservable()
    }

    override fun syncOfflineContent(token: String?, body: JsonObject): Single<JsonObject> = api.syncOfflineContent(token, body)

    override fun getNotice(token: String?, noticeId: Int): Single<NoticeHistoryItem> =
        api.getNotice(token, noticeId).map { Gson().fromJson(it.getAsJsonObject("data"), NoticeHistoryItem::class.java) }

    override fun downloadFile(url: String, target: File): Single<File> = api.downloadFile(url).map { body ->
        target.parentFile?.mkdirs()
        body.byteStream().use { input -> target.outputStream().use { input.copyTo(it) } }
        target
    }

    override fun getEnquiries(orgId: Int, tutorId: Int?): Observable<EnquiryListModel> =
        api.getEnquiries(getAccessToken(), orgId, tutorId)

    override fun deleteEnquiry(orgId: Int, enquiryId: Int, tutorId: Int?): Observable<JsonObject> =
        api.deleteEnquiry(getAccessToken(), orgId, enquiryId, tutorId)

    override fun updateEnquiryStatus(orgId: Int, enquiryId: Int, body: JsonObject?, tutorId: Int?): Observable<JsonObject> =
        api.updateEnquiryStatus(getAccessToken(), orgId, enquiryId, body, tutorId)

    override fun addEnquiryActivity(orgId: Int, enquiryId: Int, body: JsonObject?, tutorId: Int?): Observable<JsonObject> =
        api.addEnquiryActivity(getAccessToken(), orgId, enquiryId, body, tutorId)

    override fun getEnquiryActivities(orgId: Int, enquiryId: Int, tutorId: Int?): Observable<EnquiryActivitiesModel> =
        api.getEnquiryActivities(getAccessToken(), orgId, enquiryId, tutorId)

    override fun updateEnquiryActivity(orgId: Int, enquiryId: Int, activityId: Int, body: JsonObject?,
                                       tutorId: Int?): Observable<JsonObject> =
        api.updateEnquiryActivity(getAccessToken(), orgId, enquiryId, activityId, body, tutorId)

    override fun getBatches(orgId: Int, permission: String, mode: Int, tutorId: Int?): Observable<BatchBaseListModel> =
        api.getBatches(getAccessToken(), orgId, permission, mode, tutorId)

    override fun addStudent(orgId: Int, body: JsonObject?): Observable<JsonObject> =
        api.addStudent(getAccessToken(), orgId, body)

    override fun getAttendance(token: String?, batchId: Int, date: String?, classId: Int?, studentStatus: Int) =
        api.getAttendance(token, batchId, date, classId, studentStatus)

    override fun markAttendance(token: String?, batchId: Int, body: com.google.gson.JsonObject) = api.markAttendance(token, batchId, body)

    override fun updateAttendance(token: String?, batchId: Int, body: com.google.gson.JsonObject) = api.updateAttendance(token, batchId, body)

    override fun getStudentAttendance(token: String?, batchId: Int, studentId: Int, month: String, offset: Int, limit: Int) =
        api.getStudentAttendance(token, batchId, studentId, month, offset, limit)

    override fun rateAttendance(token: String?, attendanceId: Int, body: com.google.gson.JsonObject) = api.rateAttendance(token, attendanceId, body)

    override fun getUserProfile(token: String?, userId: Int): Single<JsonObject> = api.getUserProfile(token, userId)

    override fun getProfileInfo(token: String?, userId: Int): Single<JsonObject> = api.getProfileInfo(token, userId)

    override fun updateProfileSection(token: String?, userId: Int, sectionId: Int, body: JsonObject): Single<JsonObject> =
        api.updateProfileSection(token, userId, sectionId, body)

    override fun uploadProfileDocument(token: String?, userId: Int, body: JsonObject): Single<JsonObject> =
        api.uploadProfileDocument(token, userId, body)

    override fun addParent(token: String?, userId: Int, body: JsonObject): Single<JsonObject> = api.addParent(token, userId, body)

    override fun removeParent(token: String?, userId: Int, parentId: Int): Single<JsonObject> = api.removeParent(token, userId, parentId)

    override fun getBatchesProgress(token: String?, userId: Int): Single<JsonObject> = api.getBatchesProgress(token, userId)

    override fun setBatchNotifications(token: String?, userId: Int, batchId: Int, body: JsonObject): Single<JsonObject> =
        api.setBatchNotifications(token, userId, batchId, body)

    // Home cards
    override fun getHomeCards(token: String?, subcategory: String?): Single<JsonObject> = api.getHomeCards(token, subcategory)

    override fun sendCardAction(token: String?, body: JsonObject): Single<JsonObject> = api.sendCardAction(token, body)

    // Live classes
    override fun getLiveSessions(offset: Int, limit: Int) = api.getLiveSessions(getAccessToken(), offset, limit)

    override fun getLiveSession(id: Int) = api.getLiveSession(getAccessToken(), id)

    override fun getLiveRoom(id: Int) = api.getLiveRoom(getAccessToken(), id)

    override fun postLiveAction(id: Int, body: JsonObject) = api.postLiveAction(getAccessToken(), id, body)

    override fun updateLiveSettings(id: Int, body: JsonObject) = api.updateLiveSettings(getAccessToken(), id, body)

    override fun answerLivePoll(id: Int, pollId: String, body: JsonObject) = api.answerLivePoll(getAccessToken(), id, pollId, body)

    override fun getLiveLeaderboard(id: Int) = api.getLiveLeaderboard(getAccessToken(), id)

    override fun getLiveCourse(id: Int) = api.getLiveCourse(getAccessToken(), id)

    private var liveOrgSettings: co.classplus.app.data.model.live.LiveOrgSettings? = null

    override fun getLiveOrgSettings() = liveOrgSettings

    override fun setLiveOrgSettings(settings: co.classplus.app.data.model.live.LiveOrgSettings?) {
        liveOrgSettings = settings
    }

    // Study material
    override fun getStudyFolders(token: String?, batchId: Int, folderId: Int, offset: Int, limit: Int, search: String?, sortBy: String?, tagIds: String?): Single<JsonObject> = api.getStudyFolders(token, batchId, folderId, offset, limit, search, sortBy, tagIds)

    override fun saveStudyFolder(token: String?, body: JsonObject): Single<JsonObject> = api.saveStudyFolder(token, body)

    override fun deleteStudyFolder(token: String?, id: Int): Single<JsonObject> = api.deleteStudyFolder(token, id)

    override fun uploadStudyFile(token: String?, body: JsonObject): Single<JsonObject> = api.uploadStudyFile(token, body)

    override fun saveStudyAttachments(token: String?, body: JsonObject): Single<JsonObject> = api.saveStudyAttachments(token, body)

    override fun renameStudyAttachment(token: String?, id: Int, body: JsonObject): Single<JsonObject> = api.renameStudyAttachment(token, id, body)

    override fun deleteStudyAttachment(token: String?, id: Int): Single<JsonObject> = api.deleteStudyAttachment(token, id)

    override fun getStudyTags(token: String?, batchId: Int): Single<JsonObject> = api.getStudyTags(token, batchId)

    override fun setStudyLink(token: String?, body: JsonObject): Single<JsonObject> = api.setStudyLink(token, body)

    override fun deleteStudyLink(token: String?, batchId: Int): Single<JsonObject> = api.deleteStudyLink(token, batchId)

    // Homework
    override fun getBatchHomework(token: String?, batchId: Int) = api.getBatchHomework(token, batchId)

    override fun createHomework(token: String?, batchId: Int, body: JsonObject) = api.createHomework(token, batchId, body)

    override fun updateHomework(token: String?, id: Int, body: JsonObject) = api.updateHomework(token, id, body)

    override fun uploadHomeworkFile(token: String?, body: JsonObject) = api.uploadHomeworkFile(token, body)

    override fun getStudentDetail(token: String?, id: Int, studentId: Int) = api.getStudentDetail(token, id, studentId)

    override fun updateStudentStatus(token: String?, id: Int, studentId: Int, body: JsonObject) = api.updateStudentStatus(token, id, studentId, body)

    override fun sendStudentReminder(token: String?, id: Int, studentId: Int) = api.sendStudentReminder(token, id, studentId)

    // profile payments tab
    override fun getUserPayments(token: String?, userId: Int, tabCategory: String?) = api.getUserPayments(token, userId, tabCategory)

    override fun payWithEzEmi(token: String?, instalmentId: Int) = api.payWithEzEmi(token, instalmentId)

    override fun getPurchasedCourses(token: String?, userId: Int, tabCategory: String?) = api.getPurchasedCourses(token, userId, tabCategory)

    override fun getPerformance(token: String?, userId: Int, tabCategory: String?, subTabId: Int?, batchIds: String?, courseIds: String?,
                                startDate: String?, endDate: String?, testTypes: String?) =
        api.getPerformance(token, userId, tabCategory, subTabId, batchIds, courseIds, startDate, endDate, testTypes)

    override fun getAssignments(token: String?, userId: Int, tabCategory: String?, status: Int?, batchIds: String?, courseIds: String?,
                                startDate: String?, endDate: String?, testTypes: String?) =
        api.getAssignments(token, userId, tabCategory, status, batchIds, courseIds, startDate, endDate, testTypes)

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
        const val KEY_EMAIL_STATUS = "email_status"
        const val KEY_SMS_STATUS = "sms_status"
        const val KEY_GROUP_STUDY_STATUS = "group_study_status"
        const val KEY_NOTIFICATION_ENABLED = "notification_enabled"
        const val KEY_PUSH_ENABLED = "push_enabled"
    }
}
