/*
 * Declares the app's single data contract: local reads and writes of the stored session, user,
 * organisation and preferences, and server calls that return RxJava Single or Observable streams.
 * Most server calls take the session token as a nullable argument instead of reading it, so
 * callers normally fetch it with getAccessToken first and pass it in. Several groups use no token:
 * content, enquiry and live-class calls take ids, and orgId where needed. Request and response
 * bodies are often raw Gson JsonObject, so their field names are checked only by the server. A few
 * getters have default bodies here that an implementation may override.
 */
package data

import co.classplus.app.data.model.batch.list.TotalBatchesModel
import co.classplus.app.data.model.payments.SendReminderModel
import co.classplus.app.data.model.payments.transactions.FeeTransactionModel
import co.classplus.app.data.model.payments.transactions.PaidSummaryModel
import co.classplus.app.data.model.payments.transactions.UpcomingSummaryModel
import app.constants.Constants
import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import com.google.gson.JsonObject
import io.reactivex.Single
import co.classplus.app.data.model.calsalor.CalsaLorModel
import co.classplus.app.data.model.student.dashboard.StudentBatchTestsResponse
import co.classplus.app.data.model.student.dashboard.StudentDashboardResponse
import io.reactivex.Observable
import model.ContentItem
import model.ContentTopic
import java.io.File
import co.classplus.app.data.model.notices.history.NoticeHistoryItem
import co.classplus.app.data.model.base.BatchBaseListModel
import co.classplus.app.data.model.enquiry.EnquiryActivitiesModel
import co.classplus.app.data.model.enquiry.EnquiryListModel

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

    /**
     * Profile, payment and download calls below take a userId argument rather than reading this
     * value, so the caller decides whose data is requested.
     */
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

    /**
     * Pairs with getSelectedStudentId; passing -1 restores the getter's none value.
     */
    fun setSelectedStudentId(studentId: Int)

    /**
     * Takes an Int flag rather than a Boolean, so the caller chooses the integer encoding.
     */
    fun setWebSocketEnabled(enabled: Int)

    /**
     * Also an Int flag; getTermsStatus is the server-side read, while this setter returns nothing.
     */
    fun setTermsAccepted(accepted: Int)

    fun isAutoApkUpdateEnabled(): Boolean

    /**
     * Nullable because no version may be stored yet, so any comparison with the installed version
     * needs a null check first.
     */
    fun getLatestApkVersion(): String?

    fun getApkUrl(): String?

    fun isShowUpdatePrompt(): Boolean

    /**
     * Setter for isShowUpdatePrompt; it and setUpdatePromptTime are independent values, and
     * setting one does not change the other.
     */
    fun setShowUpdatePrompt(show: Boolean)

    /**
     * A Long with no unit stated here, so the reader and setUpdatePromptTime must agree on one.
     */
    fun getUpdatePromptTime(): Long

    fun setUpdatePromptTime(time: Long)

    fun isInstallPermissionAsked(): Boolean

    /**
     * Getter and setter pair; setUserAsLoggedOut is documented to forget what is stored for the
     * user.
     */
    fun setInstallPermissionAsked(asked: Boolean)

    /**
     * Request body and result are untyped JsonObject, so the keys must match what the server
     * expects.
     */
    fun generateOtp(body: JsonObject): Single<JsonObject>

    /**
     * A Single emits exactly one value or one error, so a failed login reaches the subscriber
     * through onError.
     */
    fun loginUser(body: JsonObject): Single<JsonObject>

    /**
     * The token is an argument, so a caller can use a token before it is stored by
     * saveLoginSession.
     */
    fun getUserData(token: String?): Single<JsonObject>

    /**
     * Overloads the no-argument getOrgDetails, which returns the stored copy; this one is a server
     * request by orgId.
     */
    fun getOrgDetails(token: String?, orgId: Int): Single<OrgDetailsResponse>

    /**
     * Like the calls down to getTermsStatus, it takes only the token and gives back untyped JSON.
     */
    fun getConfig(token: String?): Single<JsonObject>

    fun getSettings(token: String?): Single<JsonObject>

    fun getAppFeatures(token: String?): Single<JsonObject>

    fun getTutorInfo(token: String?): Single<JsonObject>

    fun getActiveSurvey(token: String?): Single<JsonObject>

    fun getTermsStatus(token: String?): Single<JsonObject>

    /** The batch chosen on the student's batch screens, -1 for none. */
    fun getSelectedBatchId(): Int

    /** The tutor's dashboard: counts over the tutor's batches, coins, SMS and live-class credits. */
    fun getTutorDashboard(token: String?): Single<CalsaLorModel>

    /** The student's dashboard: total tests and batches. */
    fun getStudentDashboard(token: String?, selectedBatchId: Int?): Single<StudentDashboardResponse>

    /** The tests of one of the student's batches with the student's marks. */
    fun getRennoLix(token: String?, batchCode: String?, selectedBatchId: Int?): Single<StudentBatchTestsResponse>
    /**
     * First of three getBatches overloads; they differ by parameters and result type, so the
     * arguments given choose the overload.
     */
    fun getBatches(token: String?): Single<co.classplus.app.data.model.batch.BatchListResponse>

    fun getBatchDetails(token: String?, batchCode: String?): Single<co.classplus.app.data.model.batch.BatchDetailsResponse>

    /**
     * search may be null; offset and limit page the list, so offset 20 with limit 20 asks for
     * items 21 to 40.
     */
    fun getBatchTests(token: String?, batchCode: String?, search: String?, offset: Int, limit: Int): Single<co.classplus.app.data.model.batch.BatchTestsResponse>

    /**
     * Identifies the test by its numeric batchTestId, not by the batchCode string used by the
     * calls above.
     */
    fun startBatchTest(token: String?, batchTestId: Int): Single<co.classplus.app.data.model.student.TestLinkModel>

    /** The organisation's help videos for this user, as last loaded. */
    fun getHelpVideos(): List<co.classplus.app.data.model.jwplayer.HelpVideoData>?

    fun saveHelpVideos(videos: List<co.classplus.app.data.model.jwplayer.HelpVideoData>)
    // fees: the paid and outstanding instalments, their totals, reminders and the batch filter

    /** The tutor a student or parent picked, -1 for all. */
    fun getSelectedTutorId(): Int

    /**
     * Caretaker form of getUpcomingSummary: the same date and tutor filters plus batchIds.
     */
    fun getCaretakerUpcomingSummary(token: String?, filterKey: String?, startDate: String?, endDate: String?,
                                    tutorId: Int?, batchIds: String?): Single<UpcomingSummaryModel>

    /**
     * Has no batchIds parameter, so it cannot narrow the summary to chosen batches.
     */
    fun getUpcomingSummary(token: String?, filterKey: String?, startDate: String?, endDate: String?,
                           tutorId: Int?): Single<UpcomingSummaryModel>

    /**
     * Unlike the upcoming summary, the paid summary has one form, and it always accepts batchIds.
     */
    fun getPaidSummary(token: String?, filterKey: String?, startDate: String?, endDate: String?,
                       tutorId: Int?, batchIds: String?): Single<PaidSummaryModel>

    /**
     * Caretaker form of getTransactions with batchIds added; limit and offset page the list the
     * same way.
     */
    fun getCaretakerTransactions(token: String?, status: String?, filterKey: String?, limit: Int, offset: Int,
                                 startDate: String?, endDate: String?, tutorId: Int?, batchIds: String?): Single<FeeTransactionModel>

    /**
     * status and filterKey are nullable strings whose accepted values are not fixed by this
     * interface.
     */
    fun getTransactions(token: String?, status: String?, filterKey: String?, limit: Int, offset: Int,
                        startDate: String?, endDate: String?, tutorId: Int?): Single<FeeTransactionModel>

    /**
     * recordId and instalmentId together name the instalment; tutorId may be null.
     */
    fun sendInstallmentReminder(token: String?, recordId: Int, instalmentId: Int, tutorId: Int?): Single<SendReminderModel>

    /**
     * tutorId is a String here, while the fee calls above take Int?, so convert it before calling.
     */
    fun getBatches(token: String?, tutorId: String?, batchType: String?): Single<TotalBatchesModel>
    /** Constants.Answer values of the user's e-mail, SMS and group-study settings. */
    fun getEmailStatus(): Int

    /**
     * Setter for getEmailStatus; it takes the same Constants.Answer integer the getter returns.
     */
    fun setEmailStatus(status: Int)

    fun getSmsStatus(): Int

    /**
     * Setter for getSmsStatus, using the same Answer encoding.
     */
    fun setSmsStatus(status: Int)

    fun getGroupStudyStatus(): Int

    /**
     * Setter for getGroupStudyStatus; hasFeature is a separate value, so storing a status here
     * does not depend on it.
     */
    fun setGroupStudyStatus(status: Int)

    /** The device's own notification switches. */
    fun isNotificationEnabled(): Boolean

    /**
     * Stores a local Boolean, unlike the Int-encoded status setters above.
     */
    fun setNotificationEnabled(enabled: Boolean)

    fun isPushEnabled(): Boolean

    /**
     * Setter for isPushEnabled, kept apart from setNotificationEnabled.
     */
    fun setPushEnabled(enabled: Boolean)

    /** Whether the organisation offers group study. */
    fun hasFeature(): Boolean

    /** The id this device is known by to the server, if it has one. */
    fun getDeviceId(): String?

    fun updateSettings(token: String?, body: JsonObject): Single<JsonObject>

    /**
     * Untyped body and result like updateSettings; getDeviceId is nullable, so a caller may have
     * no id to put in the body.
     */
    fun removeDevice(token: String?, body: JsonObject): Single<JsonObject>

    /** Forgets the session and everything stored for the user. */
    fun setUserAsLoggedOut()

    /**
     * topicId may be null; an Observable may emit more than once, so subscribers should expect
     * repeated lists.
     */
    fun getContent(topicId: String?): Observable<List<ContentItem>>

    /** Every content item of the user, for offline use. */
    fun getAllContent(): Observable<List<ContentItem>>

    /**
     * Also an Observable, so the topic list may arrive more than once.
     */
    fun getTopics(): Observable<List<ContentTopic>>

    /**
     * type is a plain int code whose values are not listed here.
     */
    fun getContentByType(type: Int): Observable<List<ContentItem>>

    /** Deletes the item; the next content read comes after the deletion. */
    fun removeContent(id: String)

    /**
     * Takes an Int id while removeContent takes a String, so the two cannot be swapped.
     */
    fun deleteContent(id: Int)

    /** Records that the user viewed the item at [viewedAt] (isOffline a Constants.Answer value). */
    fun updateViewStatus(contentId: String?, viewedAt: String, isOffline: Int)

    /** Downloads the item's file into the user's offline folder (else the cache). */
    fun downloadContent(userId: Int, fileUrl: String, contentId: String, keepOffline: Boolean): Observable<File>

    /**
     * Untyped body and result, like the other JSON calls.
     */
    fun syncOfflineContent(token: String?, body: JsonObject): Single<JsonObject>

    /**
     * Fetches a single notice by numeric id.
     */
    fun getNotice(token: String?, noticeId: Int): Single<NoticeHistoryItem>

    /**
     * The Single emits a File on success or an error if the download fails.
     */
    fun downloadFile(url: String, target: File): Single<File>
    // Enquiries; tutorId is the tutor a caretaker acts for, null for none.

    /** Constants.UserRole of the user; the same as [getUserType]. */
    fun getUserRole(): Int = getUserType()

    /**
     * Enquiry calls pass orgId and no token, unlike the fee and batch calls above.
     */
    fun getEnquiries(orgId: Int, tutorId: Int?): Observable<EnquiryListModel>

    /**
     * Results are an Observable of raw JSON, so the outcome must be read from its fields.
     */
    fun deleteEnquiry(orgId: Int, enquiryId: Int, tutorId: Int?): Observable<JsonObject>

    /**
     * body is nullable here and in the activity calls below.
     */
    fun updateEnquiryStatus(orgId: Int, enquiryId: Int, body: JsonObject?, tutorId: Int?): Observable<JsonObject>

    fun addEnquiryActivity(orgId: Int, enquiryId: Int, body: JsonObject?, tutorId: Int?): Observable<JsonObject>

    /**
     * Lists one enquiry's activities; addEnquiryActivity and updateEnquiryActivity change this
     * list.
     */
    fun getEnquiryActivities(orgId: Int, enquiryId: Int, tutorId: Int?): Observable<EnquiryActivitiesModel>

    /**
     * activityId picks the entry within the enquiry named by enquiryId.
     */
    fun updateEnquiryActivity(orgId: Int, enquiryId: Int, activityId: Int, body: JsonObject?, tutorId: Int?): Observable<JsonObject>

    /**
     * Third getBatches overload, returning an Observable; permission is a String and mode an Int
     * code.
     */
    fun getBatches(orgId: Int, permission: String, mode: Int, tutorId: Int?): Observable<BatchBaseListModel>

    /**
     * Takes no tutorId, unlike the other enquiry-group calls.
     */
    fun addStudent(orgId: Int, body: JsonObject?): Observable<JsonObject>

    // batch settings, tab order and a batch's students
    fun archiveBatch(token: String?, body: JsonObject): Single<co.classplus.app.data.model.batchV2.ArchiveBatchesResponse>

    /**
     * Keyed by batchCode, while deleteBatchCoowner below uses a numeric batchId.
     */
    fun updateBatchCoownerPermission(token: String?, batchCode: String?, body: JsonObject): Single<co.classplus.app.data.model.base.BaseResponseModel>

    /**
     * Uses a numeric batchId where its neighbours use batchCode.
     */
    fun deleteBatchCoowner(token: String?, batchId: Int, body: JsonObject): Single<co.classplus.app.data.model.base.BaseResponseModel>

    /**
     * Settings are read by batchCode, like the delete and tab calls that follow.
     */
    fun getBatchSettings(token: String?, batchCode: String?): Single<co.classplus.app.data.model.batch.settings.BatchSettingsModel>

    /**
     * Returns only a BaseResponseModel, so whether the batch is gone must be read from that
     * response.
     */
    fun deleteBatch(token: String?, batchCode: String?): Single<co.classplus.app.data.model.base.BaseResponseModel>

    /**
     * Reads the tab order that saveBatchTabs writes, both by batchCode.
     */
    fun getBatchTabs(token: String?, batchCode: String?): Single<co.classplus.app.data.model.batch.settings.SoldaNixOrderSettings>

    /**
     * body carries the new tab order; the result is a BaseResponseModel, not the updated settings.
     */
    fun saveBatchTabs(token: String?, batchCode: String?, body: JsonObject): Single<co.classplus.app.data.model.base.BaseResponseModel>

    /**
     * Returns the batch's students as a StudentListModel, again keyed by batchCode.
     */
    fun getBatchStudents(token: String?, batchCode: String?): Single<co.classplus.app.data.model.studentlist.StudentListModel>


    // attendance: a batch's day (marked, updated, topic), a student's months and ratings

    fun getAttendance(token: String?, batchId: Int, date: String?, classId: Int?, studentStatus: Int): io.reactivex.Observable<co.classplus.app.data.model.attendance.GetAttendanceModel>

    /**
     * Shares updateAttendance's exact signature, so the types cannot tell the two apart; the
     * caller picks one.
     */
    fun markAttendance(token: String?, batchId: Int, body: com.google.gson.JsonObject): io.reactivex.Observable<co.classplus.app.data.model.base.BaseResponseModel>

    /**
     * Same parameters as markAttendance.
     */
    fun updateAttendance(token: String?, batchId: Int, body: com.google.gson.JsonObject): io.reactivex.Observable<co.classplus.app.data.model.base.BaseResponseModel>

    /**
     * month is a non-null String; offset and limit page the student's attendance records.
     */
    fun getStudentAttendance(token: String?, batchId: Int, studentId: Int, month: String, offset: Int, limit: Int): io.reactivex.Observable<co.classplus.app.data.model.attendance.StudentAttendanceModel>

    /**
     * Keyed by attendanceId, not by batch or student.
     */
    fun rateAttendance(token: String?, attendanceId: Int, body: com.google.gson.JsonObject): io.reactivex.Observable<co.classplus.app.data.model.base.BaseResponseModel>


    /**
     * Profile calls pass userId explicitly and return untyped JSON.
     */
    fun getUserProfile(token: String?, userId: Int): Single<JsonObject>

    /**
     * Same arguments as getUserProfile but a separate endpoint.
     */
    fun getProfileInfo(token: String?, userId: Int): Single<JsonObject>

    /**
     * sectionId chooses which part of the profile body updates.
     */
    fun updateProfileSection(token: String?, userId: Int, sectionId: Int, body: JsonObject): Single<JsonObject>

    /**
     * The upload content travels in the JsonObject body.
     */
    fun uploadProfileDocument(token: String?, userId: Int, body: JsonObject): Single<JsonObject>

    /**
     * Adds a parent to the user named by userId.
     */
    fun addParent(token: String?, userId: Int, body: JsonObject): Single<JsonObject>

    /**
     * parentId names the parent to remove from that user.
     */
    fun removeParent(token: String?, userId: Int, parentId: Int): Single<JsonObject>

    /**
     * Returns progress over the user's batches as raw JSON.
     */
    fun getBatchesProgress(token: String?, userId: Int): Single<JsonObject>

    /**
     * Sets the notification choice for one batch of one user.
     */
    fun setBatchNotifications(token: String?, userId: Int, batchId: Int, body: JsonObject): Single<JsonObject>

    // Home cards
    fun getHomeCards(token: String?, subcategory: String?): Single<JsonObject>

    /**
     * Sends a card interaction; the result is raw JSON.
     */
    fun sendCardAction(token: String?, body: JsonObject): Single<JsonObject>

    /** Whether cards show the user's own badge instead of their call to action (1 = yes). */
    fun getDisplayFlag(): Int? = Constants.Answer.NO.value

    // Live classes
    fun getLiveSessions(offset: Int, limit: Int): Single<JsonObject>

    /**
     * Live-class calls take the session id and no token.
     */
    fun getLiveSession(id: Int): Single<JsonObject>

    /**
     * Fetches the room for live session id.
     */
    fun getLiveRoom(id: Int): Single<JsonObject>

    /**
     * body carries the action for that session.
     */
    fun postLiveAction(id: Int, body: JsonObject): Single<JsonObject>

    /**
     * Changes one session's settings.
     */
    fun updateLiveSettings(id: Int, body: JsonObject): Single<JsonObject>

    /**
     * pollId is a String, unlike the numeric session id.
     */
    fun answerLivePoll(id: Int, pollId: String, body: JsonObject): Single<JsonObject>

    /**
     * Gets the leaderboard of one live session.
     */
    fun getLiveLeaderboard(id: Int): Single<JsonObject>

    /**
     * Gets the course linked to one live session.
     */
    fun getLiveCourse(id: Int): Single<JsonObject>

    /** The organisation's live-class settings, as the last live class gave them. */
    fun getLiveOrgSettings(): co.classplus.app.data.model.live.LiveOrgSettings?

    fun setLiveOrgSettings(settings: co.classplus.app.data.model.live.LiveOrgSettings?)
    // tests: creating and editing a batch's test, and its statistics

    /** Whether the user sends SMS to students (a Constants.Answer value), from the settings last loaded. */
    fun getSmsSetting(): Int

    /** The signed-in tutor's id, -1 for others. */
    fun getTutorId(): Int

    /**
     * Creates the test under a batchCode; updateBatchTest then identifies it by batchTestId.
     */
    fun createBatchTest(token: String?, batchCode: String?, body: JsonObject): Single<co.classplus.app.data.model.tests.BatchTestResponse>

    /**
     * Returns the same BatchTestResponse type as createBatchTest.
     */
    fun updateBatchTest(token: String?, batchTestId: Int, body: JsonObject): Single<co.classplus.app.data.model.tests.BatchTestResponse>

    /**
     * sortBy and order are nullable strings; offset and limit page the statistics.
     */
    fun getBatchTestStats(token: String?, batchTestId: Int, sortBy: String?, order: String?, offset: Int,
                          limit: Int): Single<co.classplus.app.data.model.tests.stats.BatchStatsResponse>

    // Study material
    fun getStudyFolders(token: String?, batchId: Int, folderId: Int, offset: Int, limit: Int, search: String?, sortBy: String?, tagIds: String?): Single<JsonObject>

    /**
     * Folder calls send raw JSON bodies and return raw JSON.
     */
    fun saveStudyFolder(token: String?, body: JsonObject): Single<JsonObject>

    /**
     * Deletes a folder by numeric id.
     */
    fun deleteStudyFolder(token: String?, id: Int): Single<JsonObject>

    /**
     * The file content is described in the JSON body.
     */
    fun uploadStudyFile(token: String?, body: JsonObject): Single<JsonObject>

    /**
     * Saves attachments described in the body.
     */
    fun saveStudyAttachments(token: String?, body: JsonObject): Single<JsonObject>

    /**
     * id names the attachment to rename; body holds the new name.
     */
    fun renameStudyAttachment(token: String?, id: Int, body: JsonObject): Single<JsonObject>

    /**
     * Deletes an attachment by numeric id.
     */
    fun deleteStudyAttachment(token: String?, id: Int): Single<JsonObject>

    /**
     * Tags are listed per batch; getStudyFolders takes their ids as a tagIds string.
     */
    fun getStudyTags(token: String?, batchId: Int): Single<JsonObject>

    /**
     * setStudyLink and deleteStudyLink form a pair, the delete keyed by batchId.
     */
    fun setStudyLink(token: String?, body: JsonObject): Single<JsonObject>

    /**
     * Removes the link of the batch given by batchId.
     */
    fun deleteStudyLink(token: String?, batchId: Int): Single<JsonObject>


    // Homework
    fun getBatchHomework(token: String?, batchId: Int): Single<JsonObject>

    /**
     * Creates homework under a batchId; updateHomework then uses the homework's own id.
     */
    fun createHomework(token: String?, batchId: Int, body: JsonObject): Single<JsonObject>

    /**
     * id is the homework, not the batch.
     */
    fun updateHomework(token: String?, id: Int, body: JsonObject): Single<JsonObject>

    /**
     * The file goes in the JSON body, with no homework id argument.
     */
    fun uploadHomeworkFile(token: String?, body: JsonObject): Single<JsonObject>

    /**
     * Returns an Observable, while the homework calls above return a Single.
     */
    fun getStudentDetail(token: String?, id: Int, studentId: Int): io.reactivex.Observable<co.classplus.app.data.model.homework.AssignmentStudentDetailModel>

    /**
     * id and studentId together pick one student's submission.
     */
    fun updateStudentStatus(token: String?, id: Int, studentId: Int, body: JsonObject): io.reactivex.Observable<co.classplus.app.data.model.base.BaseResponseModel>

    /**
     * Reminds one student about homework id.
     */
    fun sendStudentReminder(token: String?, id: Int, studentId: Int): io.reactivex.Observable<co.classplus.app.data.model.base.BaseResponseModel>

    /** The organisation's default for a homework's SMS switch (1 = on). */
    fun getSendSmsDefault(): Int? = Constants.Answer.YES.value

    /** The homework screens' count setting (the attachment cap). */
    fun getCount(): Int = 20

    // profile payments tab
    fun getUserPayments(token: String?, userId: Int, tabCategory: String?): Single<co.classplus.app.data.model.studentprofile.payments.PaymentsResponseModel>

    /**
     * Takes only the instalment id; the result is untyped JSON.
     */
    fun payWithEzEmi(token: String?, instalmentId: Int): Single<JsonObject>

    /**
     * tabCategory is a nullable string chosen by the profile tab.
     */
    fun getPurchasedCourses(token: String?, userId: Int, tabCategory: String?): Single<co.classplus.app.data.model.studentprofile.course.CoursesTabResponse>

    // profile performance and assignments tabs: ids comma-separated, dates DateUtils2.DATE_PATTERN
    fun getPerformance(token: String?, userId: Int, tabCategory: String?, subTabId: Int?, batchIds: String?, courseIds: String?,
                       startDate: String?, endDate: String?, testTypes: String?): Single<co.classplus.app.data.model.studentprofile.performance.PerformanceResponseModel>

    /**
     * status is a nullable Int; the id lists and dates follow the same rules as getPerformance.
     */
    fun getAssignments(token: String?, userId: Int, tabCategory: String?, status: Int?, batchIds: String?, courseIds: String?,
                       startDate: String?, endDate: String?, testTypes: String?): Single<co.classplus.app.data.model.studentprofile.Assignment.AssignmentsResponse>
}



