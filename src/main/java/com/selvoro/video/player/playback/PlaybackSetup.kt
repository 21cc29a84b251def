package com.selvoro.video.player.playback

import io.clappr.player.plugin.Loader

/** Registers the playbacks that the player puts in place itself (DFPPlayback while ads play). */
class PlaybackSetup {

    /**
     * Call this before a player is created, so that DFPPlayback is among the registered playbacks.
     */
    fun register() {
        Loader.registerPlayback(DFPPlayback::class)
    }
}
