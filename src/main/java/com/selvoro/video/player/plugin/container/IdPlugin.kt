package com.selvoro.video.player.plugin.container

import android.support.annotation.Keep
import com.selvoro.video.player.base.MetadataEvent
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.playback.IdPlayback
import io.clappr.player.base.Callback
import io.clappr.player.base.InternalEvent
import io.clappr.player.base.NamedType
import io.clappr.player.components.Container
import io.clappr.player.plugin.container.ContainerPlugin

/**
 * Tells the app that a video id was authorized: once an IdPlayback has its authorized metadata it sends
 * PlayerEvent.AUTHORIZED on the container (which the player forwards), with the same Bundle.
 */
@Keep
class IdPlugin(container: Container) : ContainerPlugin(container) {

    @Keep
    companion object : NamedType {
        override val name = "idPlugin"
    }

    private var metadataListener: String? = null

    init {
        listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value, Callback.wrap { bindPlayback() })
    }

    private fun bindPlayback() {
        // The previous playback's listener is dropped, so only the current playback's metadata
        // reaches the app.
        metadataListener?.let { stopListening(it) }
        // For any playback that is not an IdPlayback the listener stays null and AUTHORIZED is
        // never sent.
        metadataListener = (container.playback as? IdPlayback)?.let { playback ->
            listenTo(playback, MetadataEvent.DID_LOAD_MEDIA_METADATA.value, Callback.wrap {
                // The metadata Bundle is forwarded unchanged, null included.
                container.trigger(PlayerEvent.AUTHORIZED.value, it)
            })
        }
    }
}
