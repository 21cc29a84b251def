/*
 * Keeps only a URI's scheme and host and drops the rest. It returns the original URI if rebuilding
 * fails.
 */
package com.selvoro.video.player.extensions

import java.net.URI
import java.net.URISyntaxException

fun URI.toSchemeAndHost(): URI {
    return try {
        URI(this.scheme, this.host, null, null, null)
    } catch (e: URISyntaxException) {
        this
    }
}
