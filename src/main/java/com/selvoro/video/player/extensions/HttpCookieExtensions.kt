/*
 * Serializes an HttpCookie to a JSON string and rebuilds it. Both functions use the same key
 * names, including "toDiscard" for the discard flag.
 */
package com.selvoro.video.player.extensions

import java.net.HttpCookie

import org.json.JSONObject

/**
 * org.json's put drops a key whose value is null, so unset string fields are left out of the
 * output.
 */
fun HttpCookie.toJson(): String = JSONObject().apply {
    put("name", name)
    put("value", value)
    put("comment", comment)
    put("commentURL", commentURL)
    put("toDiscard", discard)
    put("domain", domain)
    put("maxAge", maxAge)
    put("path", path)
    put("secure", secure)
    put("version", version)
}.toString()

/**
 * A missing key falls back to a default: null for strings, false for discard and secure, -1 for
 * maxAge, and 1 for version.
 */
fun fromJson(json: String): HttpCookie = JSONObject(json).run {
    val name: String? = this.takeIf { has("name") }?.get("name") as String?
    val value: String? = this.takeIf { has("value") }?.get("value") as String?

    HttpCookie(name, value).apply {
        comment = this@run.takeIf { has("comment") }?.get("comment") as String?
        commentURL = this@run.takeIf { has("commentURL") }?.get("commentURL") as String?
        discard = this@run.takeIf { has("toDiscard") }?.get("toDiscard") as Boolean? ?: false
        domain = this@run.takeIf { has("domain") }?.get("domain") as String?
        maxAge = (this@run.takeIf { has("maxAge") }?.get("maxAge") as Number?)?.toLong() ?: -1L
        path = this@run.takeIf { has("path") }?.get("path") as String?
        secure = this@run.takeIf { has("secure") }?.get("secure") as Boolean? ?: false
        version = this@run.takeIf { has("version") }?.get("version") as Int? ?: 1

    }
}
