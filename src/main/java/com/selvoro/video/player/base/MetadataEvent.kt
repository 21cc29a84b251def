package com.selvoro.video.player.base

import android.support.annotation.Keep

/**
 * Events the player's own pieces send each other. DID_LOAD_MEDIA_METADATA goes out on the playback with the
 * Bundle "videoInfo" (VideoInfo), "userInfo" (UserInfo) and "adInfo" (ParcelableInfo); the modal-panel events
 * on the core; the ads-manager and media-control events on the container.
 */
@Keep
enum class MetadataEvent(val value: String) {
    /**
     * The values are the event names sent and listened for; changing one breaks every listener
     * using the old string.
     */
    DID_LOAD_MEDIA_METADATA("didLoadMediaMetadata"),
    DID_OPEN_MODAL_PANEL("didOpenModalPanel"),
    DID_CLOSE_MODAL_PANEL("didCloseModalPanel"),
    DID_LOAD_ADS_MANAGER("didLoadAdsManager"),
    ADS_TIME_OUT("adsTimeOut"),
    DISABLE_MEDIA_CONTROL("disableMediaControl"),
    ENABLE_MEDIA_CONTROL("enableMediaControl")
}
