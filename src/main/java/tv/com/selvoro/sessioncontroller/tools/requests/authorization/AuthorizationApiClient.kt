/*
 * Checks authorization through a Retrofit service and turns the HTTP outcome into a
 * Boolean-or-error callback. The base URL is picked once, when the client is constructed.
 */
package tv.com.selvoro.sessioncontroller.tools.requests.authorization

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.tools.utils.ResourceLoader

internal class AuthorizationApiClient : AuthorizationApi {
    companion object {
        /**
         * Read on each access. Only the exact value "QA" selects the QA URL, and any other value
         * selects the default one.
         */
        private val url: String
            get() = when(ResourceLoader.string(R.string.environment)) {
                "QA" -> ResourceLoader.string(R.string.url_authorization_qa)
                else -> ResourceLoader.string(R.string.url_authorization)
            }
    }

    private val service: AuthorizationApiService = Retrofit.Builder()
            .baseUrl(url)
            .build()
            .create(AuthorizationApiService::class.java)

    override fun getAuthorization(serviceId: String, glbID: String, callback: (Boolean?, Throwable?) -> Unit) {
        val client = service.checkAuthorization(serviceId, glbID)

        client.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>?, response: Response<Void>?) {
                // Any received response, including 4xx or 5xx, reports false with no error. A null
                // result comes only from onFailure, so callers can tell a refusal from a failed
                // request.
                callback.invoke(response?.isSuccessful ?: false, null)
            }

            override fun onFailure(call: Call<Void>?, t: Throwable?) {
                callback.invoke(null, t)
            }
        })
    }
}
