package co.classplus.app.data.network.retrofit

import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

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

    @DELETE("v2/users/{userId}/parents/{parentId}")
    fun removeParent(@Header(TOKEN) token: String?, @Path("userId") userId: Int, @Path("parentId") parentId: Int): Single<JsonObject>

    /** The student's batches with progress: {"data": {"batches": [BatchProgressModel]}}. */
    @GET("v2/users/{userId}/batches/progress")
    fun getBatchesProgress(@Header(TOKEN) token: String?, @Path("userId") userId: Int): Single<JsonObject>

    @POST("v2/users/{userId}/batches/{batchId}/notifications")
    fun setBatchNotifications(@Header(TOKEN) token: String?, @Path("userId") userId: Int,
                              @Path("batchId") batchId: Int, @Body body: JsonObject): Single<JsonObject>

    companion object {
        const val TOKEN = "x-access-token"
    }
}
