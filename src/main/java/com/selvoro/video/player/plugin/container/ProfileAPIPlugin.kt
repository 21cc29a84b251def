/*
 * Posts watch progress for the container's current video as a JSON body to a watch-history
 * endpoint. Each source load resets the state, drops all listeners and binds them to the current
 * playback, where a metadata event supplies the VideoInfo. Nothing is sent unless VideoInfo is set
 * and not live. While playing, a periodic timer posts every interval, and pause or stop cancels
 * it. Completion marks the video fully watched and posts once, and resuming after a pause longer
 * than the interval also posts at once.
 */
package com.selvoro.video.player.plugin.container

import android.os.Bundle
import android.support.annotation.Keep

import com.selvoro.video.player.network.SessionClient
import com.selvoro.video.player.base.MetadataEvent
import com.selvoro.video.player.logging.Logger
import com.selvoro.video.player.util.TokenCookieBuilder

import io.clappr.player.base.Callback
import io.clappr.player.base.Event
import io.clappr.player.base.InternalEvent
import io.clappr.player.base.NamedType
import io.clappr.player.components.Container
import io.clappr.player.periodicTimer.PeriodicTimeElapsedHandler
import io.clappr.player.plugin.container.ContainerPlugin

@Keep
class ProfileAPIPlugin(container: Container): ContainerPlugin(container) {

    companion object : NamedType {
        override val name = "profileAPIPlugin"
    }

    /**
     * Becomes true only on DID_COMPLETE, is cleared on each source load, and is sent as
     * fully_watched.
     */
    var fullyWatched: Boolean = false
        private set
    var videoInfo: VideoInfo? = null
    /**
     * In milliseconds, this is both the timer period and the minimum pause length that triggers an
     * immediate post on resume.
     */
    private val notifyInterval: Long = 10000
    private val baseUrl: String = "https://api.video-history.example/watch_history"
    /**
     * Long.MIN_VALUE means no pause has been recorded yet.
     */
    private var lastPause: Long = Long.MIN_VALUE
    private var notifyTimer: PeriodicTimeElapsedHandler? = null

    init {
        // Only the source-load listener is set here; the playback listeners come from
        // handleSourceChange.
        listenTo(container, InternalEvent.DID_LOAD_SOURCE.value,  Callback.wrap {
            handleSourceChange()
        })
    }

    private val currentLongTime: Long
        get() = { System.currentTimeMillis() }()

    /**
     * Position in seconds times 1000, truncated: for example, 12.3456 s gives 12345; with no
     * playback or position the value is 0.
     */
    private val positionIntMilliseconds: Int
        get() = container.playback?.position?.times(1000.0)?.toInt() ?: 0

    private fun bindEvents() {

        container.playback?.let { playback ->
            listenTo(playback, MetadataEvent.DID_LOAD_MEDIA_METADATA.value, Callback.wrap { bundle ->
                this@ProfileAPIPlugin.onVideoLoaded(bundle)
            })

            listenTo(playback, Event.PLAYING.value, Callback.wrap { onPlay() })
            listenTo(playback, Event.DID_PAUSE.value, Callback.wrap { onPause() })
            listenTo(playback, Event.DID_COMPLETE.value, Callback.wrap { onComplete() })
            listenTo(playback, Event.DID_STOP.value, Callback.wrap { onStop() })
        }

        // Bound again because handleSourceChange's stopListening also removes the listener added
        // in init.
        listenTo(container, InternalEvent.DID_LOAD_SOURCE.value, Callback.wrap { handleSourceChange() })
    }

    private fun handleSourceChange() {
        fullyWatched = false
        videoInfo = null
        stopListening()
        bindEvents()
    }

    private fun onPlay() {
        videoInfo?.let {
            if (it.isLive) {
                return
            }
           Logger.i(name,"onPlay")
            // Cancelled first so that repeated PLAYING events leave just one running timer.
            notifyTimer?.cancel()

            notifyTimer = PeriodicTimeElapsedHandler(notifyInterval) {
                executeRequest()
            }.apply {
                start()
            }

            // Example: paused at 100000 and playing at 115000 gives a diff of 15000, which is over
            // 10000, so a request is posted and the pause is cleared; resuming at 105000 posts
            // nothing and keeps lastPause.
            val diff = currentLongTime - lastPause
            if (lastPause != Long.MIN_VALUE && diff > notifyInterval) {
                lastPause = Long.MIN_VALUE
                executeRequest()
            }
        }
    }

    private fun onComplete() {
        // Set before the request so the body already carries fully_watched true.
        fullyWatched = true
        notifyTimer?.cancel()
        executeRequest()
    }

    private fun onPause() {
        Logger.d(name,"onPause")
        this.lastPause = this.currentLongTime
        notifyTimer?.cancel()
    }

    private fun onStop() {
        Logger.d(name,"onStop")
        notifyTimer?.cancel()
    }

    private fun onVideoLoaded(bundle: Bundle?) {
        Logger.i(name,"onVideoLoaded")
        bundle?.let {
            // A bundle without this parcelable leaves the current videoInfo unchanged.
            val extra: VideoInfo? = it.getParcelable("videoInfo")
            extra?.let {
                videoInfo = it
            }
        }
    }

    private fun executeRequest() {
        videoInfo?.let {
            if (it.isLive) {
                return
            }
            // Built by hand: resourceId is inserted unquoted, and the position is read at send
            // time.
            val body = "{ \"resource_id\": ${it.resourceId}, \"milliseconds_watched\": ${this.positionIntMilliseconds}, \"fully_watched\": ${this.fullyWatched}}"
            val cookie = TokenCookieBuilder.buildTokenCookie(container, it)

            // The callback only logs the outcome, so a failed post is not retried.
            SessionClient.asyncPost(baseUrl, cookie, ResponseCallback(), body, "application/json")
        }
    }

    inner class ResponseCallback : SessionClient.RequestCallback() {
        override fun onError(e: Exception) {
            Logger.i(name,"Couldn't send profile request with error: " + e.message)
        }

        override fun onSuccess(response: String) {
            Logger.i(name,"Sent profile request: " + response)
        }
    }
}
