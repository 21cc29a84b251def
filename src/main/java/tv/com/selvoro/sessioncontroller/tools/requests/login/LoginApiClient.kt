/*
 * Logs a user in by posting email, password and service id as a wrapped JSON body, then maps the
 * Gson-parsed reply onto a three-argument callback. The service and its URL are fixed when the
 * client is constructed.
 */
package tv.com.selvoro.sessioncontroller.tools.requests.login

import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.domain.LoginResponseModel
import tv.com.selvoro.sessioncontroller.tools.utils.string

internal class LoginApiClient : LoginApi {

    companion object {
        /**
         * Unlike the other clients, only the exact value "PROD" selects production. Any other
         * value selects the QA URL.
         */
        val url: String
            get() = when(string(R.string.environment)) {
                "PROD" -> string(R.string.url_login)
                else -> string(R.string.url_login_qa)
            }
    }

    private val service: LoginApiService = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(LoginApiService::class.java)

    override fun login(email: String,
                       password: String,
                       serviceId: Int,
                       callback: (LoginResponseModel?, Throwable?, Int?) -> Unit) {
        val json = loginPayload(email, password, serviceId)
        service.login(json).enqueue(object : Callback<LoginResponseModel> {
            override fun onResponse(call: Call<LoginResponseModel>?, response: Response<LoginResponseModel>?) {
                // A non-2xx status or a missing body both give a null model and an error but still
                // pass the status code. For example, a 401 reply gives (null, error, 401).
                if (response?.isSuccessful == false || response?.body() == null) {
                    callback.invoke(null, Throwable("Não completou requisição ou body nulo"), response?.code())
                    return
                }
                // The guard above returns when the body is null, so this assertion holds.
                val loginResponse = response?.body()!!
                callback.invoke(loginResponse, null, response?.code())
            }

            override fun onFailure(call: Call<LoginResponseModel>?, t: Throwable?) {
                // A transport failure has no HTTP response, so the status argument is null.
                callback.invoke(null, t, null)
            }
        })
    }

    private fun loginPayload(email: String,
                             password: String,
                             serviceId: Int): JsonObject {
        // Produces {"payload": {"email": ..., "password": ..., "serviceId": n}}, with the fields
        // nested under "payload".
        val payload = JsonObject()
        payload.addProperty("email", email)
        payload.addProperty("password", password)
        payload.addProperty("serviceId", serviceId)

        val json = JsonObject()
        json.add("payload", payload)

        return json
    }

}
