package com.selvoro.video.player.base

import android.support.annotation.Keep

/**
 * The player's public events besides Clappr's: AUTHORIZED on the container once a video id is authorized, the
 * ad events on the playback. The player forwards them to the app's handlers (Player.on).
 */
@Keep
enum class PlayerEvent(val value: String) {
    /**
     * The values are the names apps register with Player.on, so changing one breaks their
     * handlers.
     */
    AUTHORIZED("authorized"),
    DID_LOAD_AD("didLoadAd"),
    WILL_PLAY_AD("willPlayAd"),
    PLAYING_AD("playingAd"),
    DID_COMPLETE_AD("didCompleteAd"),
    DID_COMPLETE_ALL_ADS("didCompleteAllAds")
}
