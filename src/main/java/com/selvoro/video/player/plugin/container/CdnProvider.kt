/*
 * Maps a CDN name to its provider by exact, case-sensitive match, and falls back to GLOBO for null
 * or unknown names.
 */
package com.selvoro.video.player.plugin.container

enum class CdnProvider(val cdnName: String) {

    GLOBO(cdnName = "globo"),
    AKAMAI(cdnName = "akamai");

    companion object {
        fun fromCdnName(cdnName: String?): CdnProvider {
            return CdnProvider.values().filter { it.cdnName == cdnName }
                .ifEmpty { mutableListOf(GLOBO) }
                .first()
        }
    }
}
