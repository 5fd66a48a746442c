package co.classplus.app.data.network.retrofit

import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import co.classplus.app.data.model.base.BatchBaseListModel
import co.classplus.app.data.model.enquiry.EnquiryActivitiesModel
import co.classplus.app.data.model.enquiry.EnquiryListModel
import io.reactivex.Observable
import retrofit2.http.DELETE
import retrofit2.http.PUT
import retrofit2.http.Query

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

    // Enquiries of the organisation; tutorId is the tutor a caretaker acts for (absent for none).

    @GET("v2/orgs/{orgId}/enquiries")
    fun getEnquiries(@Header(TOKEN) token: String?, @Path("orgId") orgId: Int,
                     @Query("tutorId") tutorId: Int?): Observable<EnquiryListModel>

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

    companion object {
        const val TOKEN = "x-access-token"
    }
}
