/*
 * Fetches a user's provider record through a Retrofit GET and reduces every outcome to a
 * model-or-error callback. The base URL is chosen when the client is constructed, and the Gson
 * converter parses the reply into UserProviderResponseModel.
 */
package tv.com.selvoro.sessioncontroller.tools.requests.provider

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.domain.UserProviderResponseModel
import tv.com.selvoro.sessioncontroller.tools.utils.ResourceLoader

internal class UserProviderApiClient : UserProviderApi {
    companion object {
        private val baseUrl: String
            get() = when(ResourceLoader.string(R.string.environment)) {
                "QA" -> ResourceLoader.string(R.string.url_provider_qa)
                else -> ResourceLoader.string(R.string.url_provider)
            }
    }

    private val service: UserProviderApiService = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(UserProviderApiService::class.java)

    override fun getUserProvider(authToken: String, callback: (UserProviderResponseModel?, Throwable?) -> Unit) {
        // authToken is sent as the user path segment of the URL, not as a header.
        val client = service.getUserProvider(authToken)
        client.enqueue(object : Callback<UserProviderResponseModel> {
            override fun onResponse(call: Call<UserProviderResponseModel>?, response: Response<UserProviderResponseModel>) {
                // Checked before the general failure branch, so a 404 reaches the caller as an
                // error whose message is "404" and can be told apart from other failures.
                if (response.code() == 404) {
                    callback.invoke(null, Throwable("404"))
                    return
                }
                if (!response.isSuccessful || response.body() == null) {
                    callback.invoke(null, Throwable("Não completou requisição ou body nulo"))
                    return
                }
                // The null-body case returned above, so this assertion holds.
                val responseModel = response.body()!!
                callback.invoke(responseModel, null)
            }

            override fun onFailure(call: Call<UserProviderResponseModel>?, t: Throwable?) {
                // An error is substituted when Retrofit passes none, so every null model arrives
                // with a non-null error.
                callback.invoke(null, t ?: Throwable("Não completou requisição ou body nulo"))
            }
        })
    }
}
