/*
 * Abstracts HTTP transport: get returns a Response directly, while post delivers one through a
 * callback.
 */
package com.selvoro.horizonclient

import java.net.URL

interface RestClient {
    fun get(url: URL): Response
    fun post(
        url: URL,
        contentType: String,
        body: String,
        headers: Map<String, String> = HashMap(),
        callback: (Response) -> Unit = {}
    )

    data class Response(
        val code: Int,
        val body: String,
        val headers: Map<String, String> = HashMap()
    )
}
