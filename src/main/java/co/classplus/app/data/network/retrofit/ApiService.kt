package co.classplus.app.data.network.retrofit

import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.PUT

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

    // Live classes (issue 19): the sessions, the room (participants, chat, polls, settings) and its actions.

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

    companion object {
        const val TOKEN = "x-access-token"
    }
}
