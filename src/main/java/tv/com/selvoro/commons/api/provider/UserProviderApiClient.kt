/*
 * Fetches a user's provider accounts asynchronously through a Retrofit service that uses Gson.
 * getUserProvider enqueues the call and routes both Retrofit outcomes into one callback, in which
 * exactly one of the two arguments is non-null.
 */
package tv.com.selvoro.commons.api.provider

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UserProviderApiClient {

    private val BASE_URL = "https://provider-api.example/apis/"
    private val service: UserProviderApiService

    /**
     * Retrofit and the service proxy are built once per client instance and then reused for every
     * call.
     */
    init {
        val retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        service = retrofit.create(UserProviderApiService::class.java)
    }

    fun getUserProvider(authToken: String,
                        callback: (UserProviderResponseModel?, Throwable?) -> Unit) {
        service.getUserProvider(authToken).enqueue(object : Callback<UserProviderResponseModel> {
            override fun onResponse(call: Call<UserProviderResponseModel>?,
                                    response: Response<UserProviderResponseModel>) {

                val responseBody = response.body()

                // A non-2xx status or a null body becomes an error with a fixed message, so a null
                // model always comes with a Throwable.
                if (!response.isSuccessful || responseBody == null) {
                    callback(null, Throwable("Não completou requisição ou body nulo"))
                    return
                }

                callback(responseBody, null)
            }

            override fun onFailure(call: Call<UserProviderResponseModel>?,
                                   throwable: Throwable?) {
                // A null throwable is replaced by that same generic error.
                val thro = throwable ?: return callback(null, Throwable("Não completou requisição ou body nulo"))
                callback(null, thro)
            }
        })
    }

}
