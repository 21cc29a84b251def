/*
 * Tracks playback statistics for each source a container loads. On each load the plugin drops all
 * its listeners and re-adds the source-load listener. It then creates a fresh SessionStats for the
 * current playback and subscribes it to playback events. SessionStats counts play, pause, seek and
 * stop actions, and times play and buffering with SystemClock.uptimeMillis. A running interval is
 * closed when an opposite event arrives, and the getters add any still-open interval to the
 * totals.
 */
package com.selvoro.video.player.plugin.container

import android.os.Bundle
import android.os.SystemClock
import android.support.annotation.Keep

import io.clappr.player.base.Callback
import io.clappr.player.base.Event
import io.clappr.player.base.InternalEvent
import io.clappr.player.base.NamedType
import io.clappr.player.components.Container
import io.clappr.player.components.Playback
import io.clappr.player.plugin.container.ContainerPlugin

import java.util.UUID
import kotlin.math.floor

@Keep
class SessionStatsPlugin(container: Container) : ContainerPlugin(container) {

    /**
     * Stays null until a source loads while a playback is present, and is replaced by a new
     * instance on each later load.
     */
    var sessionStats: SessionStatsPlugin.SessionStats? = null

    init {
        listenTo(container, InternalEvent.DID_LOAD_SOURCE.value, object : Callback {
            override fun invoke(bundle: Bundle?) {
                handleSourceChange()
            }
        })
    }

    private fun bindEvents() {
        container.playback?.let {
            listenTo(it, Event.PLAYING.value, object : Callback {
                override fun invoke(bundle: Bundle?) {
                    sessionStats?.onPlay()
                }
            })
            listenTo(it, Event.DID_PAUSE.value, object : Callback {
                override fun invoke(bundle: Bundle?) {
                    sessionStats?.onPause()
                }
            })
            listenTo(it, Event.DID_SEEK.value, object : Callback {
                override fun invoke(bundle: Bundle?) {
                    sessionStats?.onSeek()
                }
            })
            listenTo(it, Event.DID_COMPLETE.value, object : Callback {
                override fun invoke(bundle: Bundle?) {
                    // Both completion and an impending stop close the play interval.
                    sessionStats?.onStop()
                }
            })
            listenTo(it, Event.WILL_STOP.value, object : Callback {
                override fun invoke(bundle: Bundle?) {
                    sessionStats?.onStop()
                }
            })
            // A stall starts the buffer timer and pauses the play timer until the next PLAYING
            // event.
            listenTo(it, Event.STALLED.value, object : Callback {
                override fun invoke(bundle: Bundle?) {
                    sessionStats?.startBuffering()
                }
            })
        }
    }

    private fun handleSourceChange() {
        // stopListening also removes the source-load listener and the previous playback's
        // callbacks. The source-load listener is re-added here, or later loads would go unnoticed.
        stopListening()
        listenTo(container, InternalEvent.DID_LOAD_SOURCE.value, object : Callback {
            override fun invoke(bundle: Bundle?) {
                handleSourceChange()
            }
        })
        // With no playback, no events are bound and sessionStats keeps its previous value.
        container.playback?.let {
            sessionStats = SessionStats(it)
            bindEvents()
        }
    }

    class SessionStats(private val playback: Playback) {
        /**
         * Wall-clock start time, unlike the durations below, which use uptimeMillis.
         */
        val startTime = System.currentTimeMillis()
        val appSessionId = AppSessionIdSingleton.uuid
        val sessionId = UUID.randomUUID().toString()

        /**
         * Counts every recorded action, while actionCounts keeps a separate count for each action.
         */
        var eventCount: Int = 0
            private set
        private val actionCounts = mutableMapOf<String, Int>()

        fun getActionCount(action: String): Int {
            return actionCounts[action] ?: 0
        }

        /**
         * Converts seconds to whole milliseconds, rounded down: position 12.3456 gives 12345.
         */
        fun getPositionMs() = floor(playback.position * 1000).toInt()

        /**
         * Only VOD with a positive, non-NaN duration yields a percentage. For example, 50 of 200
         * seconds gives 25.0. Every other case gives 0.0.
         */
        fun getProgressPercent(): Double {
            return when {
                playback.mediaType == Playback.MediaType.VOD &&
                        !playback.duration.isNaN() && playback.duration > 0.0 ->
                    100.0 * (playback.position / playback.duration)
                else -> 0.0
            }
        }

        private var buffering = false
        private var bufferStartTime = 0L
        private var totalBufferTime = 0L

        fun startBuffering() {
            buffering = true
            bufferStartTime = SystemClock.uptimeMillis()
            stopPlaying()
        }

        private var playing = false
        private var playStartTime = 0L
        private var totalPlayTime = 0L

        private fun recordAction(action: String) {
            eventCount++
            actionCounts[action] = getActionCount(action) + 1
        }

        fun onPlay() {
            recordAction("play")
            stopBuffering()
            // Repeated PLAYING events keep the original start time, so play time is not reset.
            if (!playing) {
                playing = true
                playStartTime = SystemClock.uptimeMillis()
            }
        }

        fun onPause() {
            recordAction("pause")
            stopBuffering()
            stopPlaying()
        }

        fun onStop() {
            recordAction("stop")
            stopPlaying()
        }

        fun onSeek() {
            recordAction("seek")
        }

        /**
         * The flag guard makes a second call add nothing, so no interval is counted twice. For
         * example, buffering started at 1000 and stopped at 4500 adds 3500 ms.
         */
        private fun stopBuffering() {
            if (buffering) {
                buffering = false
                totalBufferTime += SystemClock.uptimeMillis() - bufferStartTime
            }
        }

        /**
         * After a stall has already stopped play timing, the stopPlaying call in onPause has
         * nothing left to close.
         */
        private fun stopPlaying() {
            if (playing) {
                playing = false
                totalPlayTime += SystemClock.uptimeMillis() - playStartTime
            }
        }

        /**
         * Includes the still-open buffering interval, so the value grows while a stall lasts.
         */
        fun getTotalBufferingTime(): Long {
            return when (buffering) {
                false -> totalBufferTime
                true -> totalBufferTime + (SystemClock.uptimeMillis() - bufferStartTime)
            }
        }

        fun getTotalPlayTime(): Long {
            return when (playing) {
                false -> totalPlayTime
                true -> totalPlayTime + (SystemClock.uptimeMillis() - playStartTime)
            }
        }

        // One id shared by every session created in this process
        private object AppSessionIdSingleton {
            val uuid = UUID.randomUUID().toString()
        }
    }

    @Keep
    companion object: NamedType {
        override val name = "sessionStatsPlugin"
    }

}
