package com.selvoro.globoid.crossauth

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * The login service's user API: the account of a GLBID, from GET {flowHost}/api/user with header glbId; its logout,
 * DELETE {flowHost}/api/logout with header glbId (as the login SDK calls it).
 */
class UserService {

    /** Unset, the user API is on the cross-auth service's host. */
    private var environment: Environment? = null
    /**
     * Both timeouts are 5 s, so a slow service ends in onFailure instead of a long wait.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(5000, TimeUnit.MILLISECONDS)
            .build()

    fun setEnvironment(environment: Environment) {
        this.environment = environment
    }

    /** Ends the session; the answer is not waited for. */
    fun logout(glbID: String) {
        // The environment is read on every call, so setEnvironment applies to later calls.
        val request = Request.Builder().url("${(environment ?: CrossAuthURLs.environment).flowHost}/api/logout")
                .header("glbId", glbID).delete().build()
        // Failures are ignored, and the response is closed to release its connection.
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call?, e: IOException?) {}

            override fun onResponse(call: Call?, response: Response) = response.close()
        })
    }

    /** The user of the session, or null with an error: 404 (no such session) gives a null user and no error. */
    fun getUser(glbID: String, callback: Callback<GloboUser>) {
        val request = Request.Builder().url("${(environment ?: CrossAuthURLs.environment).flowHost}/api/user").header("glbId", glbID).build()
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                callback(null, UnexpectedResponseException(e))
            }

            override fun onResponse(call: Call?, response: Response) {
                // The body is read once, here, before the status is checked. The callback runs on
                // an OkHttp thread, not the main thread.
                val body = response.body()?.string()
                when {
                    // This is checked before isSuccessful so that a missing session is not
                    // reported as an error.
                    response.code() == 404 -> callback(null, null)
                    !response.isSuccessful || body == null -> callback(null, UnexpectedResponseException())
                    else -> try {
                        val obj = JSONObject(body)
                        // name and email are required and throw when missing. globoId falls back
                        // to an empty string, glbId to the one asked for, and the rest to null.
                        callback(GloboUser(obj.getString("name"), obj.getString("email"), obj.optString("globoId"),
                                obj.optString("glbId", glbID), obj.optString("gender", null),
                                obj.optString("birthdate", null), obj.optString("photoURL", null)), null)
                    } catch (e: Exception) {
                        // Invalid JSON, or a missing name or email, ends here.
                        callback(null, UnexpectedResponseException())
                    }
                }
            }
        })
    }
}
