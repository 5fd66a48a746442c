package co.classplus.app.data.network.retrofit

import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.DELETE
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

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

    /** Changes the user's e-mail, SMS or group-study setting: {"email"|"sms"|"isGroupStudyEnabled": 0|1}. */
    @PUT("v2/users/settings")
    fun updateSettings(@Header(TOKEN) token: String?, @Body body: JsonObject): Single<JsonObject>

    /** Removes a device of the user: {"deviceId", "allDevices"}; ends its session. */
    @POST("v2/users/devices/remove")
    fun removeDevice(@Header(TOKEN) token: String?, @Body body: JsonObject): Single<JsonObject>

    @GET("v2/content/topics")
    fun getContentTopics(@Header(TOKEN) token: String?): Observable<JsonObject>

    /** The user's content items, of a topic or of a type when given: {"data": [...]}. */
    @GET("v2/content")
    fun getContent(@Header(TOKEN) token: String?, @Query("topicId") topicId: String?, @Query("type") type: Int?): Observable<JsonObject>

    @DELETE("v2/content/{id}")
    fun deleteContent(@Header(TOKEN) token: String?, @Path("id") id: String): Single<JsonObject>

    /** {"viewedAt", "isOffline"} */
    @POST("v2/content/{id}/views")
    fun updateViewStatus(@Header(TOKEN) token: String?, @Path("id") id: String?, @Body body: JsonObject): Single<JsonObject>

    /** The items kept on the device: {"items": [{"contentId"}]}. */
    @POST("v2/content/offline/sync")
    fun syncOfflineContent(@Header(TOKEN) token: String?, @Body body: JsonObject): Single<JsonObject>

    @GET("v2/notices/{id}")
    fun getNotice(@Header(TOKEN) token: String?, @Path("id") id: Int): Single<JsonObject>

    @Streaming
    @GET
    fun downloadFile(@Url url: String): Single<ResponseBody>

    companion object {
        const val TOKEN = "x-access-token"
    }
}
