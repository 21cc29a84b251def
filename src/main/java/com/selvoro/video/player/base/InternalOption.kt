/*
 * String keys for options that are set and read internally, separate from PlayerOption.
 */
package com.selvoro.video.player.base

import android.support.annotation.Keep

@Keep
enum class InternalOption(val value: String) {
    ID_PLAYBACK_BASE_URL("idplayback_baseurl"),
    MEDIA_TYPE("mediaType"),
    SELECTED_CDN("selectedCDN"),
    VIDEO_TITLE("videoTitle"),
    VIDEO_PROGRAM("videoProgram")

}
