/*
 * Implements RestClient over OkHttp. get makes a blocking call. post queues an asynchronous call
 * and reports through the callback on OkHttp's callback thread. Transport failures and non-2xx
 * replies both reach the callback with code -1 and a message as the body. Response headers are
 * flattened to one comma-joined value per name.
 */
package com.selvoro.horizonclient

import android.util.Log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException
import java.net.URL

class OkHttpRestClient(private val client: OkHttpClient) : RestClient {
    override fun get(url: URL): RestClient.Response {
        val request = Request.Builder().url(url).build()
        // execute blocks the calling thread. On a network failure it throws an IOException, which
        // get does not catch.
        val response = client.newCall(request).execute()
        // A missing body becomes an empty string. string() reads the whole body into memory.
        val body = response.body()?.string() ?: ""
        val code = response.code() ?: 0
        return RestClient.Response(code, body, convertHeader(response.headers()))
    }

    override fun post(
        url: URL,
        contentType: String,
        body: String,
        headers: Map<String, String>,
        callback: (RestClient.Response) -> Unit
    ) {
        val requestBody = RequestBody.create(MediaType.parse(contentType), body)
        val requestBuilder = Request.Builder().url(url).post(requestBody)
        for ((key, value) in headers) {
            // addHeader appends, so repeated names are sent as several headers rather than
            // replacing one another.
            requestBuilder.addHeader(key, value)
        }
        val request = requestBuilder.build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException?) {
                val message = e?.message ?: "error"
                // Code -1 marks a failure; the body holds the exception message, or "error" when
                // there is none.
                callback.invoke(RestClient.Response(-1, message))
                Log.e(HorizonAPI::class.simpleName, e?.message)
            }

            override fun onResponse(call: Call?, resp: okhttp3.Response?) {
                // isSuccessful covers codes 200 to 299. Any other reply is reported as -1 with
                // only the status message, so the callback never sees the real error code or body.
                if (resp != null && resp.isSuccessful) {
                    val bodyText = resp.body()?.string() ?: ""
                    callback.invoke(RestClient.Response(resp.code(), bodyText, convertHeader(resp.headers())))
                    Log.d(HorizonAPI::class.simpleName, "Successful: $resp")
                } else {
                    val bodyText = resp?.message() ?: "no response"
                    callback.invoke(RestClient.Response(-1, bodyText))
                    // The failure log includes the full request body.
                    Log.d(HorizonAPI::class.simpleName, "Failure: $resp\nRequest: $body")
                }
            }
        })
    }

    /**
     * Example: two values "a" and "b" under one header name become the single value "a,b".
     */
    private fun convertHeader(headers: Headers?): Map<String, String> {
        if (headers == null) return HashMap()
        return headers
            .toMultimap()
            .entries
            .map { it.key to it.value.joinToString(",") }
            .toMap()
    }
}
