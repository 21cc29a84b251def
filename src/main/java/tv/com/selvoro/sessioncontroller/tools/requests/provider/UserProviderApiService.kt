/*
 * Retrofit declaration of GET user/{globo_id}/, where the given value fills that path segment.
 */
package tv.com.selvoro.sessioncontroller.tools.requests.provider

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

import tv.com.selvoro.sessioncontroller.domain.UserProviderResponseModel

internal interface UserProviderApiService {

    @GET("user/{globo_id}/")
    fun getUserProvider(@Path("globo_id") globo_id: String): Call<UserProviderResponseModel>

}
