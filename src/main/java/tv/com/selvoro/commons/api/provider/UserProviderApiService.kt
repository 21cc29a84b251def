/*
 * Declares the one GET endpoint; the argument fills the {globo_id} path segment under the base
 * URL.
 */
package tv.com.selvoro.commons.api.provider

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface UserProviderApiService {

    @GET("user/{globo_id}/")
    fun getUserProvider(@Path("globo_id") globo_id:String): Call<UserProviderResponseModel>

}
