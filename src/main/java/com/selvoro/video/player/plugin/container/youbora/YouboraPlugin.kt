/*
 * Follows the container's current playback and turns its events into records through a small state
 * machine. The `started` and `paused` flags decide whether a PLAYING event becomes a start, a
 * resume or nothing. Every record comes from send, which stamps the account, the event name, the
 * video fields if metadata has arrived, and the position. Records pile up in `sent` and are read
 * out as a copy through `events`.
 */
package com.selvoro.video.player.plugin.container.youbora

import android.os.Bundle
import android.support.annotation.Keep
import com.selvoro.video.player.base.ErrorCode
import com.selvoro.video.player.base.MetadataEvent
import com.selvoro.video.player.plugin.container.VideoInfo
import com.selvoro.video.player.util.Environment
import io.clappr.player.base.Callback
import io.clappr.player.base.ErrorInfo
import io.clappr.player.base.Event
import io.clappr.player.base.InternalEvent
import io.clappr.player.base.NamedType
import io.clappr.player.components.Container
import io.clappr.player.plugin.container.ContainerPlugin

/**
 * Youbora (NPAW) quality-of-experience analytics, as a plain stand-in with no Youbora service: for the loaded
 * video it builds the views' events (start on the first play, then pause, resume, stop and error) for the
 * environment's Youbora account, and keeps them in `events`; nothing is sent.
 */
@Keep
class YouboraPlugin(container: Container) : ContainerPlugin(container) {

    @Keep
    companion object : NamedType {
        override val name = "youboraPlugin"
    }

    /**
     * Records are only ever added here, for the whole life of the plugin.
     */
    private val sent = mutableListOf<Map<String, String>>()
    /**
     * This returns a copy, so callers can neither change the list nor see later records in it.
     */
    val events: List<Map<String, String>>
        get() = sent.toList()

    /**
     * Set only when metadata arrives, and kept across playback rebinds until new metadata replaces
     * it.
     */
    private var videoInfo: VideoInfo? = null
    private var started = false
    private var paused = false
    private val playbackListeners = mutableListOf<String>()

    init {
        listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value, Callback.wrap { bindPlayback() })
    }

    private fun bindPlayback() {
        playbackListeners.forEach { stopListening(it) }
        playbackListeners.clear()
        // With no playback, only the old listeners are dropped.
        val playback = container.playback ?: return
        mapOf<Event, (Bundle?) -> Unit>(
            Event.PLAYING to { _ -> onPlay() },
            Event.DID_PAUSE to { _ -> onPause() },
            Event.DID_COMPLETE to { _ -> onStop() },
            Event.WILL_STOP to { _ -> onStop() },
            Event.ERROR to { bundle -> onError(bundle) }
        ).forEach { (event, handler) -> playbackListeners.add(listenTo(playback, event.value, Callback.wrap(handler))) }
        playbackListeners.add(listenTo(playback, MetadataEvent.DID_LOAD_MEDIA_METADATA.value, Callback.wrap {
            it?.getParcelable<VideoInfo>("videoInfo")?.let { info -> videoInfo = info }
        }))
    }

    private fun onPlay() {
        // The first PLAYING after creation, a stop or an error sends "start". After that, only a
        // PLAYING following a pause sends "resume", and repeated PLAYING events send nothing. For
        // example, PLAYING, DID_PAUSE, PLAYING, DID_COMPLETE gives start, pause, resume, stop.
        when {
            !started -> send("start").also { started = true }
            paused -> send("resume").also { paused = false }
        }
    }

    private fun onPause() {
        // A pause before any start is ignored.
        if (!started) return
        send("pause")
        paused = true
    }

    /**
     * Both DID_COMPLETE and WILL_STOP land here. Because `started` is reset, only the first of the
     * two sends "stop".
     */
    private fun onStop() {
        if (started) send("stop")
        started = false
        paused = false
    }

    private fun onError(bundle: Bundle?) {
        // A missing bundle or ErrorInfo gives code 0. The error is sent whether or not a view has
        // started.
        val code = bundle?.getParcelable<ErrorInfo>(Event.ERROR.value)?.code ?: 0
        send("error", mapOf("errorCode" to ErrorCode.errorInternalDescription(code)))
        started = false
    }

    private fun send(event: String, extras: Map<String, String> = emptyMap()) {
        // A LinkedHashMap keeps the keys in insertion order. Extras are put last, so they override
        // an earlier key of the same name.
        sent.add(LinkedHashMap<String, String>().apply {
            put("accountCode", Environment.fromOptions(container.options).youboraAccount)
            put("event", event)
            videoInfo?.let {
                put("videoId", it.videoId.toString())
                put("title", it.title)
                put("live", it.isLive.toString())
            }
            // With no playback, the position is recorded as "0.0".
            put("position", (container.playback?.position ?: 0.0).toString())
            putAll(extras)
        })
    }
}
