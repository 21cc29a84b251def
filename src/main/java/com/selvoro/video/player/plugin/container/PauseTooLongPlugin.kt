package com.selvoro.video.player.plugin.container

import android.os.Handler
import android.os.Looper
import android.support.annotation.Keep
import io.clappr.player.base.Callback
import io.clappr.player.base.Event
import io.clappr.player.base.InternalEvent
import io.clappr.player.base.NamedType
import io.clappr.player.components.Container
import io.clappr.player.components.Playback
import io.clappr.player.plugin.container.ContainerPlugin

/**
 * A live stream kept paused longer than the limit is stopped, which lets its stream go; playing it again opens
 * the stream anew, at the live edge. Video on demand stays paused as long as wanted.
 */
@Keep
class PauseTooLongPlugin(container: Container) : ContainerPlugin(container) {

    @Keep
    companion object : NamedType {
        override val name = "pauseTooLongPlugin"

        /**
         * The limit is 60 seconds.
         */
        const val PAUSE_LIMIT_MILLIS = 60_000L
    }

    private val handler = Handler(Looper.getMainLooper())
    private val playbackListeners = mutableListOf<String>()

    init {
        listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value, Callback.wrap { bindPlayback() })
    }

    private fun bindPlayback() {
        // A stop still pending for the previous playback is cancelled when the playback changes.
        handler.removeCallbacksAndMessages(null)
        playbackListeners.forEach { stopListening(it) }
        playbackListeners.clear()
        val playback = container.playback ?: return
        playbackListeners.add(listenTo(playback, Event.DID_PAUSE.value, Callback.wrap {
            // The media type is checked at each pause. Each live pause posts its own delayed stop.
            if (playback.mediaType == Playback.MediaType.LIVE) handler.postDelayed({ playback.stop() }, PAUSE_LIMIT_MILLIS)
        }))
        // Playing or stopping cancels the pending stop, so a resumed stream is not stopped a
        // minute later.
        listOf(Event.WILL_PLAY, Event.WILL_STOP).forEach {
            playbackListeners.add(listenTo(playback, it.value, Callback.wrap { handler.removeCallbacksAndMessages(null) }))
        }
    }

    override fun destroy() {
        // Pending stops are cancelled so none runs after the plugin is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.destroy()
    }
}
