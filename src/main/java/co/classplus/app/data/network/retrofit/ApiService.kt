package co.classplus.app.data.network.retrofit

import co.classplus.app.data.model.batch.list.TotalBatchesModel
import co.classplus.app.data.model.payments.SendReminderModel
import co.classplus.app.data.model.payments.transactions.FeeTransactionModel
import co.classplus.app.data.model.payments.transactions.PaidSummaryModel
import co.classplus.app.data.model.payments.transactions.UpcomingSummaryModel
import retrofit2.http.Query
import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import co.classplus.app.data.model.calsalor.CalsaLorModel
import co.classplus.app.data.model.student.dashboard.StudentBatchTestsResponse
import co.classplus.app.data.model.student.dashboard.StudentDashboardResponse

/**
 * The server's endpoints.
 */
interface ApiService {

    /** Sends an OTP to {countryExt, mobile, orgId}; answers {"data": {"sessionId": …}}. */
    @POST("v2/otp/generate")
    fun generateOtp(@Body body: JsonObject): Single<JsonObject>

    @POST("v2/users/login")
    fun loginUser(@Body body: JsonObject): Single<JsonObject>

    /** The signed-in user's details, in the shape of the login answer. */
    @GET("v2/users/me")
    fun getUserData(@Header(TOKEN) token: String?): Single<JsonObject>

    @GET("v2/orgs/{orgId}/details")
    fun getOrgDetails(@Header(TOKEN) token: String?, @Path("orgId") orgId: Int): Single<OrgDetailsResponse>

    @GET("v2/config")
    fun getConfig(@Header(TOKEN) token: String?): Single<JsonObject>

    @GET("v2/settings")
    fun getSettings(@Header(TOKEN) token: String?): Single<JsonObject>

    @GET("v2/app/features")
    fun getAppFeatures(@Header(TOKEN) token: String?): Single<JsonObject>

    /** A tutor's premium plan: {"data": {"premiumType", "premiumStatus", "premiumExpiry"}}. */
    @GET("v2/tutors/info")
    fun getTutorInfo(@Header(TOKEN) token: String?): Single<JsonObject>

    /** A student's unanswered survey: {"data": {"deeplink": …}}, or 404. */
    @GET("v2/surveys/active")
    fun getActiveSurvey(@Header(TOKEN) token: String?): Single<JsonObject>

    /** Whether the tutor accepted the terms: {"data": {"accepted": 0|1}}. */
    @GET("v2/tutors/terms")
    fun getTermsStatus(@Header(TOKEN) token: String?): Single<JsonObject>

    /** The tutor's dashboard: {"data": {batches, students, signedUpStudents, …}}. */
    @GET("v2/tutors/dashboard")
    fun getTutorDashboard(@Header(TOKEN) token: String?): Single<CalsaLorModel>

    /** The student's dashboard: {"data": {totalTests, batchList}}. */
    @GET("v2/students/dashboard")
    fun getStudentDashboard(@Header(TOKEN) token: String?, @Query("batchId") batchId: Int?): Single<StudentDashboardResponse>

    /** One of the student's batches' tests with the student's marks: {"data": [test, …]}. */
    @GET("v2/students/batches/{batchCode}/tests")
    fun getStudentBatchTests(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?,
                             @Query("batchId") batchId: Int?): Single<StudentBatchTestsResponse>
    /** The batches of the signed-in user (owned, co-owned or joined). */
    @GET("v2/batches")
    fun getBatches(@Header(TOKEN) token: String?): Single<co.classplus.app.data.model.batch.BatchListResponse>

    @GET("v2/batches/{batchCode}")
    fun getBatchDetails(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?): Single<co.classplus.app.data.model.batch.BatchDetailsResponse>

    /** A page of the batch's tests whose name contains [search]. */
    @GET("v2/batches/{batchCode}/tests")
    fun getBatchTests(
        @Header(TOKEN) token: String?,
        @Path("batchCode") batchCode: String?,
        @retrofit2.http.Query("search") search: String?,
        @retrofit2.http.Query("offset") offset: Int,
        @retrofit2.http.Query("limit") limit: Int,
    ): Single<co.classplus.app.data.model.batch.BatchTestsResponse>

    /** Starts a student's attempt: {"data": {"onlineTestType", "url"}}. */
    @POST("v2/batch-tests/{batchTestId}/start")
    fun startBatchTest(@Header(TOKEN) token: String?, @Path("batchTestId") batchTestId: Int): Single<co.classplus.app.data.model.student.TestLinkModel>
    // fees. Lists and totals take: search (course, or student for tutors), startDate/endDate
    // (yyyy-MM-dd), tutorId and batchIds (comma-separated); the server limits them to what the
    // session's user may see.

    /** A page of instalments of a status (paid, unpaid, upcoming): {"data": [transaction…]}. */
    @GET("v2/fees/transactions")
    fun getFeeTransactions(@Header(TOKEN) token: String?, @Query("status") status: String?, @Query("search") search: String?,
                           @Query("limit") limit: Int, @Query("offset") offset: Int, @Query("startDate") startDate: String?,
                           @Query("endDate") endDate: String?, @Query("tutorId") tutorId: Int?,
                           @Query("batchIds") batchIds: String?): Single<FeeTransactionModel>

    /** {"data": {"totalAmount", "cashAmount", "cardAmount"}} of the paid instalments. */
    @GET("v2/fees/summary/paid")
    fun getPaidSummary(@Header(TOKEN) token: String?, @Query("search") search: String?, @Query("startDate") startDate: String?,
                       @Query("endDate") endDate: String?, @Query("tutorId") tutorId: Int?,
                       @Query("batchIds") batchIds: String?): Single<PaidSummaryModel>

    /** {"data": {"amount"}} still to pay. */
    @GET("v2/fees/summary/upcoming")
    fun getUpcomingSummary(@Header(TOKEN) token: String?, @Query("search") search: String?, @Query("startDate") startDate: String?,
                           @Query("endDate") endDate: String?, @Query("tutorId") tutorId: Int?,
                           @Query("batchIds") batchIds: String?): Single<UpcomingSummaryModel>

    @POST("v2/fees/records/{recordId}/instalments/{instalmentId}/reminders")
    fun sendInstallmentReminder(@Header(TOKEN) token: String?, @Path("recordId") recordId: Int,
                                @Path("instalmentId") instalmentId: Int, @Query("tutorId") tutorId: Int?): Single<SendReminderModel>

    /** The batches the fee filters offer: {"data": {"batchesList": […]}}. */
    @GET("v2/fees/batches")
    fun getFeeBatches(@Header(TOKEN) token: String?, @Query("tutorId") tutorId: String?,
                      @Query("batchType") batchType: String?): Single<TotalBatchesModel>

    // tests: creating and editing a batch's test, and its statistics
    /** Stores a new test of the batch: {"data": test}. */
    @POST("v2/batches/{batchCode}/tests")
    fun createBatchTest(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?,
                        @Body body: JsonObject): Single<co.classplus.app.data.model.tests.BatchTestResponse>

    @retrofit2.http.PUT("v2/batch-tests/{batchTestId}")
    fun updateBatchTest(@Header(TOKEN) token: String?, @Path("batchTestId") batchTestId: Int,
                        @Body body: JsonObject): Single<co.classplus.app.data.model.tests.BatchTestResponse>

    /** The test's statistics with a page of students' marks sorted by sortBy ("name", "scoredMarks") and order ("asc", "desc"). */
    @GET("v2/batch-tests/{batchTestId}/stats")
    fun getBatchTestStats(@Header(TOKEN) token: String?, @Path("batchTestId") batchTestId: Int, @Query("sortBy") sortBy: String?,
                          @Query("order") order: String?, @Query("offset") offset: Int,
                          @Query("limit") limit: Int): Single<co.classplus.app.data.model.tests.stats.BatchStatsResponse>

    companion object {
        const val TOKEN = "x-access-token"
    }
}
