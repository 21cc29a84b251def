package com.selvoro.video.player.plugin.container

import android.support.annotation.Keep
import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.base.MetadataEvent
import io.clappr.player.base.Callback
import io.clappr.player.base.Event
import io.clappr.player.base.InternalEvent
import io.clappr.player.base.NamedType
import io.clappr.player.components.Container
import io.clappr.player.plugin.container.ContainerPlugin

/**
 * DAX (comScore Digital Analytix) streaming measurement, as a plain stand-in with no DAX service: for each play,
 * pause and end of the loaded video it builds the hit's labels (the app's daxExtras, then the event, the video's
 * id, title and program, and the position in ms) and keeps them in `hits`; nothing is sent.
 */
@Keep
class DaxPlugin(container: Container) : ContainerPlugin(container) {

    @Keep
    companion object : NamedType {
        override val name = "daxPlugin"
    }

    private val sent = mutableListOf<Map<String, String>>()
    val hits: List<Map<String, String>>
        get() = sent.toList()

    private var videoInfo: VideoInfo? = null
    private val playbackListeners = mutableListOf<String>()

    init {
        listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value, Callback.wrap { bindPlayback() })
    }

    private fun bindPlayback() {
        playbackListeners.forEach { stopListening(it) }
        playbackListeners.clear()
        val playback = container.playback ?: return
        playbackListeners.add(listenTo(playback, MetadataEvent.DID_LOAD_MEDIA_METADATA.value, Callback.wrap {
            it?.getParcelable<VideoInfo>("videoInfo")?.let { info -> videoInfo = info }
        }))
        mapOf(Event.PLAYING to "play", Event.DID_PAUSE to "pause", Event.DID_COMPLETE to "end", Event.WILL_STOP to "end")
            .forEach { (event, action) -> playbackListeners.add(listenTo(playback, event.value, Callback.wrap { send(action) })) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun send(action: String) {
        val info = videoInfo ?: return
        val labels = LinkedHashMap<String, String>()
        (container.options[PlayerOption.DAX_EXTRAS.value] as? Map<String, String>)?.let { labels.putAll(it) }
        labels["event"] = action
        labels["videoId"] = info.videoId.toString()
        labels["title"] = info.title
        labels["program"] = info.program
        labels["position"] = ((container.playback?.position ?: 0.0) * 1000).toLong().toString()
        sent.add(labels)
    }
}
