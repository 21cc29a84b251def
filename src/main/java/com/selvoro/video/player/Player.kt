/*
 * Extends the Clappr player so that, when this class is first initialized, its companion registers
 * plugins and the two playbacks, starts the session client with the shared context, and adds event
 * names to containerEventsToListen and playbackEventsToListen. configure reads the token and
 * environment entries and then passes the options on to the base configure.
 */
package com.selvoro.video.player

import android.support.annotation.Keep
import android.util.Log

import com.selvoro.video.player.network.SessionClient
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.logging.Logger
import com.selvoro.video.player.device.DeviceData
import com.selvoro.video.player.playback.AndyExoplayerPlayback
import com.selvoro.video.player.playback.IdPlayback
import com.selvoro.video.player.playback.PlaybackSetup
import com.selvoro.video.player.plugin.PluginSetup
import com.selvoro.video.player.util.EnvironmentOption

import io.clappr.player.base.BaseObject
import io.clappr.player.base.Event
import io.clappr.player.base.Options
import io.clappr.player.plugin.Loader

@Keep
class Player : io.clappr.player.Player() {

  object VersionInfo {

    /**
     * Player Version: x.y.z.platform (versionCode)
     * Clappr Version: x.y.z (versionCode)
     */
    override fun toString() = listOf(
        "Player Version: 5.6.0.mobile (5006000)",
        "Clappr Version: 0.2.3 (2003)"
    ).joinToString("\n")
  }

  override fun configure(options: Options) {
    // apply runs only when the key is present. A value that is not a String throws
    // ClassCastException. The token is loaded before super.configure runs.
    options[PlayerOption.TOKEN.value]?.apply { SessionClient.loadToken(this as String) }
    options[EnvironmentOption.ENVIRONMENT.value]?.apply { Logger.log(TAG, "User Environment: ${this as String}") }
    super.configure(options)
  }

  @Keep
  companion object {

    private const val TAG = "Player"

    @JvmStatic
    val deviceData: DeviceData = DeviceData

    init {
      Log.i(TAG, VersionInfo.toString())
      Logger.log(TAG, "Default Environment: production")

      PluginSetup().register()
      PlaybackSetup().register()

      // These playbacks are registered after PlaybackSetup and PluginSetup have run.
      Loader.registerPlayback(AndyExoplayerPlayback::class)
      Loader.registerPlayback(IdPlayback::class)

      SessionClient.init(BaseObject.context)

      containerEventsToListen.add(PlayerEvent.AUTHORIZED.value)
      containerEventsToListen.add(Event.DID_UPDATE_POSTER.value)
      containerEventsToListen.add(Event.REQUEST_POSTER_UPDATE.value)
      // Every PlayerEvent value is added, so the list grows by one name per enum constant.
      PlayerEvent.values().mapTo(playbackEventsToListen) { it.value }
    }

    /**
     * Computed on each read. For package "a.b" it gives "a.b_android", and "undefined" while the
     * context or package name is null.
     */
    @JvmStatic
    val chromecastDomain: String get() = BaseObject.context?.packageName?.let { "${it}_android" }
        ?: "undefined"
  }
}
