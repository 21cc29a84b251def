package com.selvoro.video.player.playback

import android.support.annotation.Keep
import io.clappr.player.base.Options
import io.clappr.player.components.Playback
import io.clappr.player.components.PlaybackSupportInterface

/**
 * The placeholder playback that stands in the container while IMA plays an ad (DFPPlugin). It has no media of
 * its own: play, pause and stop only send the events that DFPPlugin turns into ads-manager calls.
 */
@Keep
class DFPPlayback(source: String = SOURCE, mimeType: String? = null, options: Options = Options()) :
    Playback(source, mimeType, options) {

    @Keep
    companion object : PlaybackSupportInterface {
        /**
         * supportsSource accepts only this exact string, so this playback is chosen only for it.
         */
        const val SOURCE = "dfp:ad"

        override val name = "dfpPlayback"

        override fun supportsSource(source: String, mimeType: String?) = source == SOURCE
    }
}
