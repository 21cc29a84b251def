/*
 * Mutable holder for a media resource keyed by a fixed resourceId; the other fields start as null
 * or false.
 */
package com.selvoro.video.player.plugin.container

class MediaResource(val resourceId: String) {
    var label: String? = null
    var url: String? = null
    var token: String? = null
    var enabled: Boolean = false
    var subtitle: String? = null
    var language: String? = null
}
