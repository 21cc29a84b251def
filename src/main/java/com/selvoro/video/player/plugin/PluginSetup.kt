package com.selvoro.video.player.plugin

import com.selvoro.video.player.plugin.container.DFPPlugin
import com.selvoro.video.player.plugin.container.ProfileAPIPlugin
import com.selvoro.video.player.plugin.control.SeekbarPlugin
import com.selvoro.video.player.plugin.control.VideoInfoPlugin
import io.clappr.player.plugin.Loader

/**
 * The player's plugins: in setUp those of its own that the default list lacks (ads, watch history and the
 * plugins MediaControl hosts), then the defaults (PluginRegistrar.Defaults).
 */
class PluginSetup : PluginRegistrar {

    override fun setUp() {
        Loader.registerPlugin(DFPPlugin::class)
        Loader.registerPlugin(ProfileAPIPlugin::class)
        Loader.registerPlugin(VideoInfoPlugin::class)
        Loader.registerPlugin(SeekbarPlugin::class)
    }

    /**
     * Use this rather than setUp alone, so the default plugins are registered as well.
     */
    fun register() = PluginRegistrar.Defaults.registerAll(this)
}
