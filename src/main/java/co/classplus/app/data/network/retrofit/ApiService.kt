package co.classplus.app.data.network.retrofit

import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The server's endpoints.
 */
interface ApiService {

    /** Sends an OTP to {countryExt, mobile, orgId}; answers {"data": {"sessionId": …}}. */
    @POST("v2/otp/generate")
    fun generateOtp(@Body body: JsonObject): Single<JsonObject>

    @POST("v2/users/login")
    fun loginUser(@Body body: JsonObject): Single<JsonObject>
}
