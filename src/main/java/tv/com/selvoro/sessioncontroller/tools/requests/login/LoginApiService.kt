/*
 * Retrofit declaration of the login call, a POST to api/authentication relative to the client's
 * base URL with fixed headers. The client's Gson converter serializes the JsonObject body.
 */
package tv.com.selvoro.sessioncontroller.tools.requests.login

import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

import tv.com.selvoro.sessioncontroller.domain.LoginResponseModel

internal interface LoginApiService {

    @Headers("accept:application/json",
            "content-type:application/json",
            "x-origin-id:mobile",
            "x-sdk-platform:android",
            "cache-control:no-cache")

    @POST("api/authentication")
    fun login(@Body appId: JsonObject): Call<LoginResponseModel>

}
