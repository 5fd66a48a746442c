package data

import co.classplus.app.data.model.batch.list.TotalBatchesModel
import co.classplus.app.data.model.payments.SendReminderModel
import co.classplus.app.data.model.payments.transactions.FeeTransactionModel
import co.classplus.app.data.model.payments.transactions.PaidSummaryModel
import co.classplus.app.data.model.payments.transactions.UpcomingSummaryModel
import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import com.google.gson.JsonObject
import io.reactivex.Single
import co.classplus.app.data.model.calsalor.CalsaLorModel
import co.classplus.app.data.model.student.dashboard.StudentBatchTestsResponse
import co.classplus.app.data.model.student.dashboard.StudentDashboardResponse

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

    /** The batch chosen on the student's batch screens, -1 for none. */
    fun getSelectedBatchId(): Int

    /** The tutor's dashboard: counts over the tutor's batches, coins, SMS and live-class credits. */
    fun getTutorDashboard(token: String?): Single<CalsaLorModel>

    /** The student's dashboard: total tests and batches. */
    fun getStudentDashboard(token: String?, selectedBatchId: Int?): Single<StudentDashboardResponse>

    /** The tests of one of the student's batches with the student's marks. */
    fun getRennoLix(token: String?, batchCode: String?, selectedBatchId: Int?): Single<StudentBatchTestsResponse>
    fun getBatches(token: String?): Single<co.classplus.app.data.model.batch.BatchListResponse>

    fun getBatchDetails(token: String?, batchCode: String?): Single<co.classplus.app.data.model.batch.BatchDetailsResponse>

    fun getBatchTests(token: String?, batchCode: String?, search: String?, offset: Int, limit: Int): Single<co.classplus.app.data.model.batch.BatchTestsResponse>

    fun startBatchTest(token: String?, batchTestId: Int): Single<co.classplus.app.data.model.student.TestLinkModel>

    /** The organisation's help videos for this user, as last loaded. */
    fun getHelpVideos(): List<co.classplus.app.data.model.jwplayer.HelpVideoData>?

    fun saveHelpVideos(videos: List<co.classplus.app.data.model.jwplayer.HelpVideoData>)
    // fees: the paid and outstanding instalments, their totals, reminders and the batch filter

    /** The tutor a student or parent picked, -1 for all. */
    fun getSelectedTutorId(): Int

    fun getCaretakerUpcomingSummary(token: String?, filterKey: String?, startDate: String?, endDate: String?,
                                    tutorId: Int?, batchIds: String?): Single<UpcomingSummaryModel>

    fun getUpcomingSummary(token: String?, filterKey: String?, startDate: String?, endDate: String?,
                           tutorId: Int?): Single<UpcomingSummaryModel>

    fun getPaidSummary(token: String?, filterKey: String?, startDate: String?, endDate: String?,
                       tutorId: Int?, batchIds: String?): Single<PaidSummaryModel>

    fun getCaretakerTransactions(token: String?, status: String?, filterKey: String?, limit: Int, offset: Int,
                                 startDate: String?, endDate: String?, tutorId: Int?, batchIds: String?): Single<FeeTransactionModel>

    fun getTransactions(token: String?, status: String?, filterKey: String?, limit: Int, offset: Int,
                        startDate: String?, endDate: String?, tutorId: Int?): Single<FeeTransactionModel>

    fun sendInstallmentReminder(token: String?, recordId: Int, instalmentId: Int, tutorId: Int?): Single<SendReminderModel>

    fun getBatches(token: String?, tutorId: String?, batchType: String?): Single<TotalBatchesModel>
    // tests: creating and editing a batch's test, and its statistics

    /** Whether the user sends SMS to students (a Constants.Answer value), from the settings last loaded. */
    fun getSmsSetting(): Int

    /** The signed-in tutor's id, -1 for others. */
    fun getTutorId(): Int

    fun createBatchTest(token: String?, batchCode: String?, body: JsonObject): Single<co.classplus.app.data.model.tests.BatchTestResponse>

    fun updateBatchTest(token: String?, batchTestId: Int, body: JsonObject): Single<co.classplus.app.data.model.tests.BatchTestResponse>

    fun getBatchTestStats(token: String?, batchTestId: Int, sortBy: String?, order: String?, offset: Int,
                          limit: Int): Single<co.classplus.app.data.model.tests.stats.BatchStatsResponse>
}

