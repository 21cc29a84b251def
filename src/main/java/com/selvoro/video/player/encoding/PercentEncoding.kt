package com.selvoro.video.player.encoding

import java.net.URLEncoder

/**
 * The whole string as one RFC 3986 query value: every reserved character ('/', '=', '&', ...) and space are
 * percent-encoded; only letters, digits and "-._~" stay as they are.
 */
fun String.percentEncode(): String =
    URLEncoder.encode(this, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
