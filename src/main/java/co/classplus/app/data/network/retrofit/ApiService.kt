/*
 * Declares the app's HTTP calls for Retrofit. Each method is a request template: its arguments
 * fill the path placeholders, query values, header and body, and its answer arrives once through
 * an RxJava Single or Observable, on subscribe. Almost every call puts the session token in the
 * header named by TOKEN, and Retrofit drops a null header or query value from the request instead
 * of sending it empty. Calls typed JsonObject hand the raw answer to the caller; the rest are read
 * into the named models. getBatches exists twice, and the argument list decides which endpoint a
 * call reaches.
 */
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
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.PUT
import co.classplus.app.data.model.calsalor.CalsaLorModel
import co.classplus.app.data.model.student.dashboard.StudentBatchTestsResponse
import co.classplus.app.data.model.student.dashboard.StudentDashboardResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Streaming
import retrofit2.http.Url
import co.classplus.app.data.model.base.BatchBaseListModel
import co.classplus.app.data.model.enquiry.EnquiryActivitiesModel
import co.classplus.app.data.model.enquiry.EnquiryListModel

/**
 * The server's endpoints.
 */
interface ApiService {

    /** Sends an OTP to {countryExt, mobile, orgId}; answers {"data": {"sessionId": …}}. */
    @POST("v2/otp/generate")
    fun generateOtp(@Body body: JsonObject): Single<JsonObject>

    /**
     * Like generateOtp, it takes no token header, so it can run before any session exists. The
     * body is posted exactly as the caller built it.
     */
    @POST("v2/users/login")
    fun loginUser(@Body body: JsonObject): Single<JsonObject>

    /** The signed-in user's details, in the shape of the login answer. */
    @GET("v2/users/me")
    fun getUserData(@Header(TOKEN) token: String?): Single<JsonObject>

    /**
     * orgId fills the path segment, and the answer is read into OrgDetailsResponse instead of
     * staying raw JSON.
     */
    @GET("v2/orgs/{orgId}/details")
    fun getOrgDetails(@Header(TOKEN) token: String?, @Path("orgId") orgId: Int): Single<OrgDetailsResponse>

    /**
     * A token-only read: the request carries no path value, query or body, and the caller reads
     * the raw JSON itself.
     */
    @GET("v2/config")
    fun getConfig(@Header(TOKEN) token: String?): Single<JsonObject>

    /**
     * Another token-only read with the same shape as getConfig, answering raw JSON.
     */
    @GET("v2/settings")
    fun getSettings(@Header(TOKEN) token: String?): Single<JsonObject>

    /**
     * The third token-only read. As with config and settings, nothing but the token travels with
     * the request.
     */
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

    /**
     * Retrofit refuses a null path value, so batchCode must be set even though its type allows
     * null. The answer is read into BatchDetailsResponse.
     */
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

    /**
     * Both ids fill the path, and tutorId is a query value that is dropped when null. This POST
     * sends no body at all.
     */
    @POST("v2/fees/records/{recordId}/instalments/{instalmentId}/reminders")
    fun sendInstallmentReminder(@Header(TOKEN) token: String?, @Path("recordId") recordId: Int,
                                @Path("instalmentId") instalmentId: Int, @Query("tutorId") tutorId: Int?): Single<SendReminderModel>

    /** The batches the fee filters offer: {"data": {"batchesList": […]}}. */
    @GET("v2/fees/batches")
    fun getFeeBatches(@Header(TOKEN) token: String?, @Query("tutorId") tutorId: String?,
                      @Query("batchType") batchType: String?): Single<TotalBatchesModel>
    /** Changes the user's e-mail, SMS or group-study setting: {"email"|"sms"|"isGroupStudyEnabled": 0|1}. */
    @PUT("v2/users/settings")
    fun updateSettings(@Header(TOKEN) token: String?, @Body body: JsonObject): Single<JsonObject>

    /** Removes a device of the user: {"deviceId", "allDevices"}; ends its session. */
    @POST("v2/users/devices/remove")
    fun removeDevice(@Header(TOKEN) token: String?, @Body body: JsonObject): Single<JsonObject>

    /**
     * Returns an Observable rather than a Single, but still yields one answer per subscription.
     */
    @GET("v2/content/topics")
    fun getContentTopics(@Header(TOKEN) token: String?): Observable<JsonObject>

    /** The user's content items, of a topic or of a type when given: {"data": [...]}. */
    @GET("v2/content")
    fun getContent(@Header(TOKEN) token: String?, @Query("topicId") topicId: String?, @Query("type") type: Int?): Observable<JsonObject>

    /**
     * Here id is a non-null String that fills the path, while updateViewStatus accepts a nullable
     * one for the same segment.
     */
    @DELETE("v2/content/{id}")
    fun deleteContent(@Header(TOKEN) token: String?, @Path("id") id: String): Single<JsonObject>

    /** {"viewedAt", "isOffline"} */
    @POST("v2/content/{id}/views")
    fun updateViewStatus(@Header(TOKEN) token: String?, @Path("id") id: String?, @Body body: JsonObject): Single<JsonObject>

    /** The items kept on the device: {"items": [{"contentId"}]}. */
    @POST("v2/content/offline/sync")
    fun syncOfflineContent(@Header(TOKEN) token: String?, @Body body: JsonObject): Single<JsonObject>

    /**
     * The notice id is an Int, unlike content ids, which travel as strings.
     */
    @GET("v2/notices/{id}")
    fun getNotice(@Header(TOKEN) token: String?, @Path("id") id: Int): Single<JsonObject>

    /**
     * Streaming hands back the body without buffering it whole in memory, so large files can be
     * read as a stream. Url replaces the base address with the given full url. No token header is
     * attached, so the file must be reachable without one.
     */
    @Streaming
    @GET
    fun downloadFile(@Url url: String): Single<ResponseBody>
    // Enquiries of the organisation; tutorId is the tutor a caretaker acts for (absent for none).

    @GET("v2/orgs/{orgId}/enquiries")
    fun getEnquiries(@Header(TOKEN) token: String?, @Path("orgId") orgId: Int,
                     @Query("tutorId") tutorId: Int?): Observable<EnquiryListModel>

    /**
     * orgId and enquiryId fill the path, and tutorId travels as a query value that disappears when
     * null. No body is sent.
     */
    @DELETE("v2/orgs/{orgId}/enquiries/{enquiryId}")
    fun deleteEnquiry(@Header(TOKEN) token: String?, @Path("orgId") orgId: Int, @Path("enquiryId") enquiryId: Int,
                      @Query("tutorId") tutorId: Int?): Observable<JsonObject>

    /** Body {"status": …}. */
    @PUT("v2/orgs/{orgId}/enquiries/{enquiryId}/status")
    fun updateEnquiryStatus(@Header(TOKEN) token: String?, @Path("orgId") orgId: Int, @Path("enquiryId") enquiryId: Int,
                            @Body body: JsonObject?, @Query("tutorId") tutorId: Int?): Observable<JsonObject>

    /** Body {"type": …, "time": "yyyy-MM-dd HH:mm:ss"}. */
    @POST("v2/orgs/{orgId}/enquiries/{enquiryId}/activities")
    fun addEnquiryActivity(@Header(TOKEN) token: String?, @Path("orgId") orgId: Int, @Path("enquiryId") enquiryId: Int,
                           @Body body: JsonObject?, @Query("tutorId") tutorId: Int?): Observable<JsonObject>

    /**
     * Follows the same path and tutorId rules as the other enquiry calls, with the answer read
     * into EnquiryActivitiesModel.
     */
    @GET("v2/orgs/{orgId}/enquiries/{enquiryId}/activities")
    fun getEnquiryActivities(@Header(TOKEN) token: String?, @Path("orgId") orgId: Int, @Path("enquiryId") enquiryId: Int,
                             @Query("tutorId") tutorId: Int?): Observable<EnquiryActivitiesModel>

    /** Body {"status": …}. */
    @PUT("v2/orgs/{orgId}/enquiries/{enquiryId}/activities/{activityId}")
    fun updateEnquiryActivity(@Header(TOKEN) token: String?, @Path("orgId") orgId: Int, @Path("enquiryId") enquiryId: Int,
                              @Path("activityId") activityId: Int, @Body body: JsonObject?,
                              @Query("tutorId") tutorId: Int?): Observable<JsonObject>

    /** The batches on which the user (or the tutor acted for) holds the permission. */
    @GET("v2/orgs/{orgId}/batches/permitted")
    fun getBatches(@Header(TOKEN) token: String?, @Path("orgId") orgId: Int, @Query("permission") permission: String,
                   @Query("mode") mode: Int, @Query("tutorId") tutorId: Int?): Observable<BatchBaseListModel>

    /** Body {"enquiryId", "batchCodeColl": [code], "name", "mobile", "countryExt", "email"}. */
    @POST("v2/orgs/{orgId}/students/batches")
    fun addStudent(@Header(TOKEN) token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject?): Observable<JsonObject>

    // batch settings (owner and co-owners; the owner alone changes permissions, removes co-owners
    // and deletes), tab order and a batch's students

    /** {batchCode, isArchive, isForcefully}; not forced, it may only ask for a confirmation. */
    @POST("v2/batch-settings/archive")
    fun archiveBatch(@Header(TOKEN) token: String?, @Body body: JsonObject): Single<co.classplus.app.data.model.batchV2.ArchiveBatchesResponse>

    /** {<permission key>: 0/1} for every co-owner of the batch. */
    @retrofit2.http.PATCH("v2/batch-settings/{batchCode}/permissions")
    fun updateBatchCoownerPermission(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?,
                                     @Body body: JsonObject): Single<co.classplus.app.data.model.base.BaseResponseModel>

    /** {coownerId}: removes the co-owner from the batch. */
    @retrofit2.http.HTTP(method = "DELETE", path = "v2/batch-settings/{batchId}/coowners", hasBody = true)
    fun deleteBatchCoowner(@Header(TOKEN) token: String?, @Path("batchId") batchId: Int,
                           @Body body: JsonObject): Single<co.classplus.app.data.model.base.BaseResponseModel>

    /**
     * Reads the batch's settings into BatchSettingsModel. batchCode must be non-null to fill the
     * path.
     */
    @GET("v2/batch-settings/{batchCode}")
    fun getBatchSettings(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?): Single<co.classplus.app.data.model.batch.settings.BatchSettingsModel>

    /**
     * A plain DELETE without a body, unlike deleteBatchCoowner, which needs the HTTP annotation
     * because DELETE alone cannot carry one.
     */
    @retrofit2.http.DELETE("v2/batch-settings/{batchCode}")
    fun deleteBatch(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?): Single<co.classplus.app.data.model.base.BaseResponseModel>

    /**
     * Reads the current tabs into SoldaNixOrderSettings; saveBatchTabs sends them back in their
     * new order.
     */
    @GET("v2/batch-settings/{batchCode}/tabs")
    fun getBatchTabs(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?): Single<co.classplus.app.data.model.batch.settings.SoldaNixOrderSettings>

    /** {tabs: [{id, isActive}]} in their new order. */
    @retrofit2.http.PUT("v2/batch-settings/{batchCode}/tabs")
    fun saveBatchTabs(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?,
                      @Body body: JsonObject): Single<co.classplus.app.data.model.base.BaseResponseModel>

    /**
     * Reads the students into StudentListModel, so they arrive under data.students and default to
     * an empty list.
     */
    @GET("v2/batch-settings/{batchCode}/students")
    fun getBatchStudents(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?): Single<co.classplus.app.data.model.studentlist.StudentListModel>

    // attendance: a batch's day (marked, updated, topic), a student's months and ratings

    /** {"data": {attDate, classId, isMarked, smsSent, topicName, classes, students}}; classId and studentStatus filter. */
    @GET("v2/attendance/batches/{batchId}")
    fun getAttendance(@Header(TOKEN) token: String?, @Path("batchId") batchId: Int, @Query("date") date: String?,
                      @Query("classId") classId: Int?, @Query("studentStatus") studentStatus: Int): io.reactivex.Observable<co.classplus.app.data.model.attendance.GetAttendanceModel>

    /**
     * Marks a day's attendance by POSTing the caller's body as given. The same path with PUT is
     * updateAttendance.
     */
    @POST("v2/attendance/batches/{batchId}")
    fun markAttendance(@Header(TOKEN) token: String?, @Path("batchId") batchId: Int,
                       @Body body: JsonObject): io.reactivex.Observable<co.classplus.app.data.model.base.BaseResponseModel>

    /**
     * The same path and body type as markAttendance, but sent as PUT to change a day already
     * marked.
     */
    @retrofit2.http.PUT("v2/attendance/batches/{batchId}")
    fun updateAttendance(@Header(TOKEN) token: String?, @Path("batchId") batchId: Int,
                         @Body body: JsonObject): io.reactivex.Observable<co.classplus.app.data.model.base.BaseResponseModel>

    /** A student's totals and a page of a month's ("yyyy-MM") records. */
    @GET("v2/attendance/batches/{batchId}/students/{studentId}")
    fun getStudentAttendance(@Header(TOKEN) token: String?, @Path("batchId") batchId: Int, @Path("studentId") studentId: Int,
                             @Query("month") month: String, @Query("offset") offset: Int,
                             @Query("limit") limit: Int): io.reactivex.Observable<co.classplus.app.data.model.attendance.StudentAttendanceModel>

    /**
     * The path placeholder is named id and filled by attendanceId, while the rating itself travels
     * in the body.
     */
    @POST("v2/attendance/records/{id}/rating")
    fun rateAttendance(@Header(TOKEN) token: String?, @Path("id") attendanceId: Int,
                       @Body body: JsonObject): io.reactivex.Observable<co.classplus.app.data.model.base.BaseResponseModel>

    /** A user's profile: {"data": {"user", "tabs": [{tabCategory, title, …}], "canEdit", "canAdd", "readOnly"}}. */
    @GET("v2/users/{userId}/profile")
    fun getUserProfile(@Header(TOKEN) token: String?, @Path("userId") userId: Int): Single<JsonObject>

    /** The info tab's sections with their fields: {"data": {"sections": […]}}. */
    @GET("v2/users/{userId}/profile/info")
    fun getProfileInfo(@Header(TOKEN) token: String?, @Path("userId") userId: Int): Single<JsonObject>

    /** Saves a section's edited fields {"fields": [{key, value}]}; 400 with a message for a wrong value. */
    @POST("v2/users/{userId}/profile/sections/{sectionId}")
    fun updateProfileSection(@Header(TOKEN) token: String?, @Path("userId") userId: Int,
                             @Path("sectionId") sectionId: Int, @Body body: JsonObject): Single<JsonObject>

    /** Stores a document field's file {key, fileName, content (base64)}; answers {"data": {"url"}}. */
    @POST("v2/users/{userId}/profile/documents")
    fun uploadProfileDocument(@Header(TOKEN) token: String?, @Path("userId") userId: Int, @Body body: JsonObject): Single<JsonObject>

    /** Links a parent {name, mobile} to the student, creating the parent's account if needed. */
    @POST("v2/users/{userId}/parents")
    fun addParent(@Header(TOKEN) token: String?, @Path("userId") userId: Int, @Body body: JsonObject): Single<JsonObject>

    /**
     * Both ids fill the path, and no body is sent.
     */
    @DELETE("v2/users/{userId}/parents/{parentId}")
    fun removeParent(@Header(TOKEN) token: String?, @Path("userId") userId: Int, @Path("parentId") parentId: Int): Single<JsonObject>

    /** The student's batches with progress: {"data": {"batches": [BatchProgressModel]}}. */
    @GET("v2/users/{userId}/batches/progress")
    fun getBatchesProgress(@Header(TOKEN) token: String?, @Path("userId") userId: Int): Single<JsonObject>

    /**
     * userId and batchId fill the path, and the body is posted as the caller built it.
     */
    @POST("v2/users/{userId}/batches/{batchId}/notifications")
    fun setBatchNotifications(@Header(TOKEN) token: String?, @Path("userId") userId: Int,
                              @Path("batchId") batchId: Int, @Body body: JsonObject): Single<JsonObject>

    // Home cards
    /** The home screen's card sections for the user's role: {"data": {"sections": [...]}}; filtered by a subcategory. */
    @GET("v2/home/cards")
    fun getHomeCards(@Header(TOKEN) token: String?, @retrofit2.http.Query("subcategory") subcategory: String?): Single<JsonObject>

    /** A card's action with its values ({paramOne, paramTwo, variables}), stored for the user. */
    @POST("v2/home/cards/actions")
    fun sendCardAction(@Header(TOKEN) token: String?, @Body body: JsonObject): Single<JsonObject>

    // Live classes: the sessions, the room (participants, chat, polls, settings) and its actions.

    /** Upcoming and live sessions, soonest first: {"data": {"totalCount", "list": [UpcomingLiveModel]}}. */
    @GET("v2/live/sessions")
    fun getLiveSessions(@Header(TOKEN) token: String?, @Query("offset") offset: Int, @Query("limit") limit: Int): Single<JsonObject>

    /** One session: its stream, provider, trial flag, settings, the organisation's live settings and session count. */
    @GET("v2/live/sessions/{id}")
    fun getLiveSession(@Header(TOKEN) token: String?, @Path("id") id: Int): Single<JsonObject>

    /** The room: participants, roles, chat messages and events, blocked ids, pinned message, settings and the poll. */
    @GET("v2/live/sessions/{id}/room")
    fun getLiveRoom(@Header(TOKEN) token: String?, @Path("id") id: Int): Single<JsonObject>

    /** A room action: {action: message|block|unblock|role|handRaise|allow|pin|leave, connectionId, role, status, message}. */
    @POST("v2/live/sessions/{id}/actions")
    fun postLiveAction(@Header(TOKEN) token: String?, @Path("id") id: Int, @Body body: JsonObject): Single<JsonObject>

    /** Stores room settings {chat, pc, hr}; answers the stored settings. */
    @PUT("v2/live/sessions/{id}/settings")
    fun updateLiveSettings(@Header(TOKEN) token: String?, @Path("id") id: Int, @Body body: JsonObject): Single<JsonObject>

    /** Answers the poll {selection, timeLeft}; 400 once its countdown has ended. */
    @POST("v2/live/sessions/{id}/polls/{pollId}/answers")
    fun answerLivePoll(@Header(TOKEN) token: String?, @Path("id") id: Int, @Path("pollId") pollId: String, @Body body: JsonObject): Single<JsonObject>

    /** The session's leaderboard, computed from the stored poll answers. */
    @GET("v2/live/sessions/{id}/leaderboard")
    fun getLiveLeaderboard(@Header(TOKEN) token: String?, @Path("id") id: Int): Single<JsonObject>

    /** The course a trial/demo session belongs to: {"data": {"course": …}}. */
    @GET("v2/live/sessions/{id}/course")
    fun getLiveCourse(@Header(TOKEN) token: String?, @Path("id") id: Int): Single<JsonObject>

    // tests: creating and editing a batch's test, and its statistics
    /** Stores a new test of the batch: {"data": test}. */
    @POST("v2/batches/{batchCode}/tests")
    fun createBatchTest(@Header(TOKEN) token: String?, @Path("batchCode") batchCode: String?,
                        @Body body: JsonObject): Single<co.classplus.app.data.model.tests.BatchTestResponse>

    /**
     * Shares the answer type of createBatchTest, but is addressed by the test's numeric id instead
     * of the batch code.
     */
    @retrofit2.http.PUT("v2/batch-tests/{batchTestId}")
    fun updateBatchTest(@Header(TOKEN) token: String?, @Path("batchTestId") batchTestId: Int,
                        @Body body: JsonObject): Single<co.classplus.app.data.model.tests.BatchTestResponse>

    /** The test's statistics with a page of students' marks sorted by sortBy ("name", "scoredMarks") and order ("asc", "desc"). */
    @GET("v2/batch-tests/{batchTestId}/stats")
    fun getBatchTestStats(@Header(TOKEN) token: String?, @Path("batchTestId") batchTestId: Int, @Query("sortBy") sortBy: String?,
                          @Query("order") order: String?, @Query("offset") offset: Int,
                          @Query("limit") limit: Int): Single<co.classplus.app.data.model.tests.stats.BatchStatsResponse>

    // Study material (free: batchId 0; a batch's: its id)
    @GET("v2/study/folders")
    fun getStudyFolders(@Header(TOKEN) token: String?, @retrofit2.http.Query("batchId") batchId: Int, @retrofit2.http.Query("folderId") folderId: Int, @retrofit2.http.Query("offset") offset: Int, @retrofit2.http.Query("limit") limit: Int, @retrofit2.http.Query("search") search: String?, @retrofit2.http.Query("sortBy") sortBy: String?, @retrofit2.http.Query("tagIds") tagIds: String?): Single<JsonObject>

    /**
     * No id travels in the path or query, so the body alone must say which folder it describes.
     */
    @POST("v2/study/folders")
    fun saveStudyFolder(@Header(TOKEN) token: String?, @Body body: JsonObject): Single<JsonObject>

    /**
     * Addressed by the folder id in the path, with no body.
     */
    @retrofit2.http.DELETE("v2/study/folders/{id}")
    fun deleteStudyFolder(@Header(TOKEN) token: String?, @Path("id") id: Int): Single<JsonObject>

    /**
     * The file travels entirely in the JSON body, and the raw answer goes back to the caller.
     */
    @POST("v2/study/upload")
    fun uploadStudyFile(@Header(TOKEN) token: String?, @Body body: JsonObject): Single<JsonObject>

    /**
     * Posts the attachment list in the body; no id is in the path.
     */
    @POST("v2/study/attachments")
    fun saveStudyAttachments(@Header(TOKEN) token: String?, @Body body: JsonObject): Single<JsonObject>

    /**
     * The attachment id fills the path, and the body carries the change.
     */
    @retrofit2.http.PUT("v2/study/attachments/{id}")
    fun renameStudyAttachment(@Header(TOKEN) token: String?, @Path("id") id: Int, @Body body: JsonObject): Single<JsonObject>

    /**
     * Addressed by the attachment id alone, with no body.
     */
    @retrofit2.http.DELETE("v2/study/attachments/{id}")
    fun deleteStudyAttachment(@Header(TOKEN) token: String?, @Path("id") id: Int): Single<JsonObject>

    /**
     * batchId is a non-null Int, so it is always sent. Going by the note above, 0 asks for free
     * material.
     */
    @GET("v2/study/tags")
    fun getStudyTags(@Header(TOKEN) token: String?, @retrofit2.http.Query("batchId") batchId: Int): Single<JsonObject>

    /**
     * The link's details, including its batch, travel only in the body.
     */
    @POST("v2/study/link")
    fun setStudyLink(@Header(TOKEN) token: String?, @Body body: JsonObject): Single<JsonObject>

    /**
     * Here the batch id fills the path instead of travelling in a body.
     */
    @retrofit2.http.DELETE("v2/study/link/{batchId}")
    fun deleteStudyLink(@Header(TOKEN) token: String?, @Path("batchId") batchId: Int): Single<JsonObject>


    // Homework
    /** The batch's homework, newest first: {"data": {"homeworks": [AssignmentDetail], "totalStudents"}}. */
    @GET("v2/homework/batches/{batchId}")
    fun getBatchHomework(@Header(TOKEN) token: String?, @Path("batchId") batchId: Int): Single<JsonObject>

    /**
     * Shares its path with getBatchHomework: POST creates homework from the body, while GET lists
     * it.
     */
    @POST("v2/homework/batches/{batchId}")
    fun createHomework(@Header(TOKEN) token: String?, @Path("batchId") batchId: Int, @Body body: JsonObject): Single<JsonObject>

    /**
     * Addressed by the homework id, with the changed fields in the body.
     */
    @retrofit2.http.PUT("v2/homework/{id}")
    fun updateHomework(@Header(TOKEN) token: String?, @Path("id") id: Int, @Body body: JsonObject): Single<JsonObject>

    /** A homework file {fileName, content (base64)}: {"data": {"url"}}. */
    @POST("v2/homework/uploads")
    fun uploadHomeworkFile(@Header(TOKEN) token: String?, @Body body: JsonObject): Single<JsonObject>

    /**
     * Both the homework id and the student id fill the path. The answer arrives through an
     * Observable, read into AssignmentStudentDetailModel.
     */
    @GET("v2/homework/{id}/students/{studentId}")
    fun getStudentDetail(@Header(TOKEN) token: String?, @Path("id") id: Int, @Path("studentId") studentId: Int): io.reactivex.Observable<co.classplus.app.data.model.homework.AssignmentStudentDetailModel>

    /**
     * Sends the new status in the body to the same student path plus status.
     */
    @retrofit2.http.PUT("v2/homework/{id}/students/{studentId}/status")
    fun updateStudentStatus(@Header(TOKEN) token: String?, @Path("id") id: Int, @Path("studentId") studentId: Int, @Body body: JsonObject): io.reactivex.Observable<co.classplus.app.data.model.base.BaseResponseModel>

    /**
     * A POST with no body; the two path ids alone pick the student and the homework.
     */
    @POST("v2/homework/{id}/students/{studentId}/reminders")
    fun sendStudentReminder(@Header(TOKEN) token: String?, @Path("id") id: Int, @Path("studentId") studentId: Int): io.reactivex.Observable<co.classplus.app.data.model.base.BaseResponseModel>

    /** A user's fees for the profile tab: {"data": {"responseData": {summary, instalmentData, …}}}. */
    @GET("v2/fees/users/{userId}/payments")
    fun getUserPayments(@Header(TOKEN) token: String?, @Path("userId") userId: Int,
                        @Query("tabCategory") tabCategory: String?): Single<co.classplus.app.data.model.studentprofile.payments.PaymentsResponseModel>

    /** Starts paying an instalment with EMI (billing: the stand-in answers unpaid). */
    @POST("v2/fees/instalments/{instalmentId}/ezemi")
    fun payWithEzEmi(@Header(TOKEN) token: String?, @Path("instalmentId") instalmentId: Int): Single<JsonObject>

    /** A user's purchased courses with receipts: {"data": {"responseData": {courses, neverPurchased}}}. */
    @GET("v2/fees/users/{userId}/courses")
    fun getPurchasedCourses(@Header(TOKEN) token: String?, @Path("userId") userId: Int,
                            @Query("tabCategory") tabCategory: String?): Single<co.classplus.app.data.model.studentprofile.course.CoursesTabResponse>

    /** A student's tests with marks: {"data": {"performanceData": [StudentBatchTest]}}. */
    @GET("v2/users/{userId}/performance")
    fun getPerformance(@Header(TOKEN) token: String?, @Path("userId") userId: Int, @Query("tabCategory") tabCategory: String?,
                       @Query("subTabId") subTabId: Int?, @Query("batchIds") batchIds: String?, @Query("courseIds") courseIds: String?,
                       @Query("startDate") startDate: String?, @Query("endDate") endDate: String?,
                       @Query("testTypes") testTypes: String?): Single<co.classplus.app.data.model.studentprofile.performance.PerformanceResponseModel>

    /** A student's assignments: {"data": {"assignments": [AssignmentModel]}}. */
    @GET("v2/users/{userId}/assignments")
    fun getAssignments(@Header(TOKEN) token: String?, @Path("userId") userId: Int, @Query("tabCategory") tabCategory: String?,
                       @Query("status") status: Int?, @Query("batchIds") batchIds: String?, @Query("courseIds") courseIds: String?,
                       @Query("startDate") startDate: String?, @Query("endDate") endDate: String?,
                       @Query("testTypes") testTypes: String?): Single<co.classplus.app.data.model.studentprofile.Assignment.AssignmentsResponse>

    /**
     * Holds the header name shared by every authenticated call.
     */
    companion object {
        // Must be const because annotation arguments such as Header(TOKEN) have to be compile-time
        // constants.
        const val TOKEN = "x-access-token"
    }
}
