/*
 * Declares a one-step setup contract and a default routine that runs it and then registers a fixed
 * set of container plugins and MediaControl with the player's Loader.
 */
package com.selvoro.video.player.plugin

import com.selvoro.video.player.plugin.container.DaxPlugin
import com.selvoro.video.player.plugin.container.IdPlugin
import com.selvoro.video.player.plugin.container.PauseTooLongPlugin
import com.selvoro.video.player.plugin.container.PlayerLoadingPlugin
import com.selvoro.video.player.plugin.container.SessionStatsPlugin
import com.selvoro.video.player.plugin.container.ga.GAPlugin
import com.selvoro.video.player.plugin.container.horizon.HorizonPlugin
import com.selvoro.video.player.plugin.container.youbora.YouboraPlugin
import io.clappr.player.plugin.Loader

interface PluginRegistrar {
    fun setUp()

    object Defaults {
        // setUp runs before any registration, so whatever it registers comes first and any of the
        // same classes are registered again after it.
        fun registerAll(rootContainer: PluginRegistrar) {
            rootContainer.setUp()

            // Each class is registered in the listed order, from IdPlugin through MediaControl.
            Loader.registerPlugin(IdPlugin::class)
            Loader.registerPlugin(DaxPlugin::class)
            Loader.registerPlugin(GAPlugin::class)
            Loader.registerPlugin(SessionStatsPlugin::class)
            Loader.registerPlugin(HorizonPlugin::class)
            Loader.registerPlugin(YouboraPlugin::class)
            Loader.registerPlugin(PlayerLoadingPlugin::class)
            Loader.registerPlugin(PauseTooLongPlugin::class)
            Loader.registerPlugin(MediaControl::class)
        }
    }
}
