package com.selvoro.video.player.plugin.container

import android.support.annotation.Keep
import com.comscore.streaming.ContentMetadata
import com.comscore.streaming.ContentType
import com.comscore.streaming.StreamingAnalytics
import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.base.MetadataEvent
import io.clappr.player.base.Callback
import io.clappr.player.base.Event
import io.clappr.player.base.InternalEvent
import io.clappr.player.base.NamedType
import io.clappr.player.components.Container
import io.clappr.player.plugin.container.ContainerPlugin

/**
 * DAX (comScore Digital Analytix) streaming measurement through comScore's streaming analytics: the loaded video
 * starts a playback session whose metadata holds the app's daxExtras as labels and the video's id, title, program
 * and length; each play, pause and end of it is handed to comScore. Where comScore's native library cannot load (the
 * JVM of the tests and starts) nothing is measured.
 */
@Keep
class DaxPlugin(container: Container) : ContainerPlugin(container) {

    @Keep
    companion object : NamedType {
        override val name = "daxPlugin"
    }

    /**
     * The constructor throws UnsatisfiedLinkError where the native library is missing. A null here
     * makes bindPlayback return before adding any listener.
     */
    private val analytics = try {
        StreamingAnalytics()
    } catch (e: UnsatisfiedLinkError) {
        null
    }
    private var videoInfo: VideoInfo? = null
    private val playbackListeners = mutableListOf<String>()

    init {
        listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value, Callback.wrap { bindPlayback() })
    }

    private fun bindPlayback() {
        playbackListeners.forEach { stopListening(it) }
        playbackListeners.clear()
        val playback = container.playback ?: return
        // This returns after the old listeners are cleared, so with no playback or no analytics
        // nothing stays bound.
        val analytics = analytics ?: return
        playbackListeners.add(listenTo(playback, MetadataEvent.DID_LOAD_MEDIA_METADATA.value, Callback.wrap {
            it?.getParcelable<VideoInfo>("videoInfo")?.let { info -> startSession(analytics, info) }
        }))
        // Both a completed video and a stop report notifyEnd.
        mapOf(Event.PLAYING to analytics::notifyPlay, Event.DID_PAUSE to analytics::notifyPause,
            Event.DID_COMPLETE to analytics::notifyEnd, Event.WILL_STOP to analytics::notifyEnd)
            .forEach { (event, notify) ->
                playbackListeners.add(listenTo(playback, event.value, Callback.wrap { if (videoInfo != null) notify() }))
            }
    }

    @Suppress("UNCHECKED_CAST")
    private fun startSession(analytics: StreamingAnalytics, info: VideoInfo) {
        videoInfo = info
        analytics.createPlaybackSession()
        analytics.setMetadata(ContentMetadata.Builder()
            .customLabels(container.options[PlayerOption.DAX_EXTRAS.value] as? Map<String, String> ?: emptyMap())
            .uniqueId(info.videoId.toString())
            .episodeTitle(info.title)
            .programTitle(info.program)
            .length(info.duration.toLong())
            .mediaType(if (info.isLive) ContentType.LIVE else ContentType.LONG_FORM_ON_DEMAND)
            .build())
    }
}
