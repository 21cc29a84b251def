/*
 * Reports playback activity of the container's playback to a remote endpoint as HTTP GET requests
 * whose query string carries session, video and location parameters. Each source load on the
 * container resets counters and timers, drops the previous video info and rebinds all playback
 * listeners. Playback events become action, progress, live-ping or error requests, and every
 * request is assembled by buildUrl from default parameters, the HORIZON_EXTRAS option and per-call
 * values. Counters, timers and videoInfo are shared mutable state, and session stats are looked up
 * again from the container's SessionStatsPlugin on each use.
 */
package com.selvoro.video.player.plugin.container.horizon

import android.os.Bundle
import android.support.annotation.Keep
import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.network.SessionClient
import com.selvoro.video.player.base.ErrorCode
import com.selvoro.video.player.base.MetadataEvent
import com.selvoro.video.player.logging.Logger
import com.selvoro.video.player.plugin.container.SessionStatsPlugin
import com.selvoro.video.player.plugin.container.VideoInfo
import com.selvoro.video.player.util.Environment
import io.clappr.player.base.BaseObject
import io.clappr.player.base.Callback
import io.clappr.player.base.ErrorInfo
import io.clappr.player.base.Event
import io.clappr.player.base.InternalEvent
import io.clappr.player.base.NamedType
import io.clappr.player.components.Container
import io.clappr.player.periodicTimer.PeriodicTimeElapsedHandler
import io.clappr.player.plugin.container.ContainerPlugin

@Keep
@Suppress("TooManyFunctions")
class HorizonPlugin(container: Container) : ContainerPlugin(container) {

    /**
     * Interval before sending each notification
     */
    private val notifyInterval = 5000L

    /**
     * Interval of live ping requests
     */
    private val livePingInterval = 1000L * 60

    /**
     * Base horizon url
     */
    private val baseUrl = "${Environment.fromOptions(container.options).horizon}/auth-session/activity/webmedia/"

    /**
     * Reference of the plugin name
     */
    @Keep
    companion object : NamedType {
        override var name: String = "horizonPlugin"
    }

    /**
     * Timer that periodically checks for relevant playback points
     */
    private var notifyTimer: PeriodicTimeElapsedHandler? = null

    /**
     * Timer of the live ping requests
     */
    private var livePingTimer: PeriodicTimeElapsedHandler? = null

    /**
     * Number of pings sent since the last reset
     */
    private var pingCount = 0

    /**
     * Last progress point notified
     */
    private var lastNotifiedPoint = -1.0

    /**
     * Representation of unknown attributes
     */
    private val unknown = "unknown"

    /**
     * Default mimeType used to identify globo videos
     */
    private val globoMimetype = "application/video-id"

    /**
     * Info of the loaded video
     */
    var videoInfo: VideoInfo? = null

    /**
     * Session stats of the container's [SessionStatsPlugin].
     */
    val session: SessionStatsPlugin.SessionStats?
        get() = container.plugins
                .filterIsInstance(SessionStatsPlugin::class.java)
                .firstOrNull()
                ?.let {
                    // Evaluates to null when no SessionStatsPlugin is attached, and then the
                    // action, progress and live-ping requests are skipped or send fewer values.
                    it.sessionStats
                }

    /**
     * Only the source listener is registered here, because playback listeners can be attached only
     * after a source has produced a playback.
     */
    init {
        listenTo(container, InternalEvent.DID_LOAD_SOURCE.value, object : Callback {
            override fun invoke(bundle: Bundle?) {
                handleSourceChange()
            }
        })
    }

    /**
     * Both DID_COMPLETE and WILL_STOP lead to onStop. DID_LOAD_SOURCE is registered again at the
     * end because handleSourceChange calls stopListening, which also removes the listener added in
     * init.
     */
    private fun bindEvents() {
        container.playback?.let {
            listenTo(it, MetadataEvent.DID_LOAD_MEDIA_METADATA.value, object : Callback {
                override fun invoke(bundle: Bundle?) {
                    onVideoLoaded(bundle)
                }
            })

            listenTo(it, Event.PLAYING.value, object : Callback {
                override fun invoke(bundle: Bundle?) {
                    onPlay()
                }
            })

            listenTo(it, Event.DID_PAUSE.value, object : Callback {
                override fun invoke(bundle: Bundle?) {
                    onPause()
                }
            })

            listenTo(it, Event.DID_SEEK.value, object : Callback {
                override fun invoke(bundle: Bundle?) {
                    onSeek()
                }
            })

            listenTo(it, Event.DID_COMPLETE.value, object : Callback {
                override fun invoke(bundle: Bundle?) {
                    onStop()
                }
            })

            listenTo(it, Event.WILL_STOP.value, object : Callback {
                override fun invoke(bundle: Bundle?) {
                    onStop()
                }
            })

            listenTo(it, Event.ERROR.value, object : Callback {
                override fun invoke(bundle: Bundle?) {
                    onError(bundle)
                }
            })
        }

        listenTo(container, InternalEvent.DID_LOAD_SOURCE.value, object : Callback {
            override fun invoke(bundle: Bundle?) {
                handleSourceChange()
            }
        })
    }

    /**
     * Listeners are removed before bindEvents runs again, so events from the new playback reach
     * each handler only once and none of them fire for the old playback.
     */
    private fun handleSourceChange() {
        reset()
        videoInfo = null
        stopListening()
        bindEvents()
    }

    /**
     * Falls back to "watchLive" when videoInfo or its isLive is null. For example, isLive false
     * gives ".../watch", and a missing videoInfo gives ".../watchLive".
     */
    private fun requestType() = videoInfo?.isLive?.let {
        if (it) {
            "watchLive"
        } else {
            "watch"
        }
    } ?: "watchLive"

    private fun onPlay() {
        // Repeated PLAYING events, such as resuming after a pause, reuse the running timer. The
        // play action and live ping are still sent on every call.
        if (notifyTimer == null) {
            notifyTimer = PeriodicTimeElapsedHandler(notifyInterval) {
                notifyRelevantPoint()
            }
            notifyTimer?.start()
        }
        notifyAction("play")
        livePing()
    }

    private fun onPause() {
        notifyAction("pause")
    }

    private fun onSeek() {
        notifyAction("seek")
    }

    private fun onStop() {
        notifyAction("stop")
        // Resetting after the stop action means the next play starts new timers, sets pingCount
        // back to 0 and makes progress reporting start again from 0%.
        reset()
    }

    /**
     * Unlike the other notifications, an error request is sent for live and on-demand videos alike
     * and does not need session stats.
     */
    private fun onError(bundle: Bundle?) {
        val error = bundle
                ?.getParcelable<ErrorInfo>(Event.ERROR.value)
                ?.let {
                    ErrorCode.errorInternalDescription(
                            it.code
                    )
                } ?: unknown

        val params = mapOf(
                "started_at" to System.currentTimeMillis().toString(),
                "error" to error,
                "url" to getAppId()
        )

        // Only these three values are added to the defaults, so an error request carries no
        // position, duration or location data.
        executeRequest(params)
    }

    private fun onVideoLoaded(bundle: Bundle?) {
        Logger.debug(name, "onVideoLoaded")
        // When metadata lacks a VideoInfo, the value from the previous event is kept.
        if (bundle != null) {
            val videoInfo = bundle.getParcelable<VideoInfo>("videoInfo")
            if (videoInfo != null) {
                this.videoInfo = videoInfo
            }
        }
    }

    private fun notifyAction(action: String) {
        val sessionStats = session ?: return
        // Returns when videoInfo is null or the video is live, so only on-demand videos with a
        // known isLive of false report actions.
        if (videoInfo?.isLive != false) {
            return
        }
        // For example, a third pause gives "pause_total=3" and "pause_id_3=<position in ms>".
        val count = sessionStats.getActionCount(action)
        notify(mapOf(
                "${action}_total" to "$count",
                "${action}_id_$count" to "${sessionStats.getPositionMs()}"
        ))
    }

    private fun livePing() {
        // Live pings are sent only when isLive is exactly true. The first ping is sent at once,
        // and the timer then repeats it every 60 seconds.
        if (videoInfo?.isLive == true) {
            if (livePingTimer == null) {
                livePingTimer = PeriodicTimeElapsedHandler(livePingInterval) {
                    notifyLivePing()
                }
                livePingTimer?.start()
            }
            notifyLivePing()
        }
    }

    private fun notifyLivePing() {
        pingCount++
        val count = session?.let { pingCount + it.eventCount } ?: pingCount
        val params = mutableMapOf("domain" to getAppId(), "n" to "$count")
        videoInfo?.resource?.language?.let {
            params["signal"] = it
        }
        addingLatLongParams(params)
        executeRequest(params)
    }

    private fun notifyRelevantPoint() {
        val sessionStats = session ?: return
        if (videoInfo?.isLive != false) {
            return
        }
        val progressPercent = sessionStats.getProgressPercent()
        // Rounds progress down to 5% steps. For example, 37.4% gives floor(7.48) * 5 = 35. Because
        // lastNotifiedPoint starts at -1, the 0% step also counts, and seeking backwards sends
        // nothing until playback passes the highest step already reported.
        val percent = Math.floor((progressPercent / 5)) * 5
        if (percent > lastNotifiedPoint) {
            // Incrementing first makes each progress notification use a new time_ key index in
            // notifyParams.
            pingCount++
            notify(null)
            lastNotifiedPoint = percent
        }
    }

    private fun notify(extras: Map<String, String>?) {
        // Without session stats no request is made, including any extras passed in.
        val params = session?.let {
            notifyParams(it)
        } ?: return
        params.putAll(extras ?: emptyMap())
        executeRequest(params)
    }

    private fun notifyParams(sessionStats: SessionStatsPlugin.SessionStats): MutableMap<String, String> {
        // The time_ key index combines session events and local pings, so it keeps growing while
        // playback goes on.
        val time = sessionStats.eventCount + pingCount
        // When videoInfo is null, duration becomes the string "null".
        val params = mutableMapOf(
                ("time_$time") to sessionStats.getPositionMs().toString(),
                ("last_at") to System.currentTimeMillis().toString(),
                ("duration") to videoInfo?.duration.toString(),
                ("started_at") to sessionStats.startTime.toString(),
                ("btime") to sessionStats.getTotalBufferingTime().toString(),
                ("domain") to getAppId(),
                ("subscriber_only") to (videoInfo?.subscriberOnly == true).toString(),
                ("watch_time") to sessionStats.getTotalPlayTime().toString()
        )
        addingLatLongParams(params)
        return params
    }

    private fun addingLatLongParams(params: MutableMap<String, String>) {
        val latitude = container.options[PlayerOption.LATITUDE.value]
        val longitude = container.options[PlayerOption.LONGITUDE.value]
        // Location is added only when both options hold Double values. Other types, or a missing
        // value, leave both keys out.
        if (latitude is Double && longitude is Double) {
            params["lat"] = "$latitude"
            params["long"] = "$longitude"
        }
    }

    private fun executeRequest(extras: Map<String, String>) {
        SessionClient.asyncGet(buildUrl(extras), null, object : SessionClient.RequestCallback() {
            override fun onSuccess(response: String) {
                Logger.debug(name, "sent horizon request $response")
            }

            override fun onError(e: Exception) {
                Logger.debug(name, "couldn't send horizon request with error: ${e.message}")
            }
        })
    }

    private fun buildUrl(extras: Map<String, String>): String {
        val params = defaultParams()
        // Later putAll calls overwrite earlier keys, so per-call extras win over HORIZON_EXTRAS,
        // which in turn wins over the defaults. An option value that is not a HashMap is ignored.
        params.putAll(container.options[PlayerOption.HORIZON_EXTRAS.value] as? HashMap<String, String> ?: emptyMap())
        params.putAll(extras)
        val query = params
                .map { "${it.key}=${it.value}" }
                .reduce { acc, s -> "$acc&$s" }

        Logger.debug(name, "$baseUrl${requestType()}?$query")
        // requestType is read when the URL is built, so a request follows the live flag known at
        // that moment.
        return "$baseUrl${requestType()}?$query"
    }

    private fun defaultParams() = mutableMapOf(
            "object" to "video:${getMediaId()}",
            "player_id" to (session?.appSessionId ?: ""),
            "player_version" to "5.6.0",
            "video_session_id" to (session?.sessionId ?: ""),
            "playback" to "exoplayer",
            "player_type" to "android",
            "ads_disabled" to getAdsDisabled(),
            "encrypted" to getEncrypted(),
            "cdn" to getCdn()
    )

    private fun getAppId() = BaseObject.context?.applicationInfo?.packageName ?: unknown

    /**
     * Uses the loaded video id first. Otherwise the source is used only when the mimeType starts
     * with globoMimetype, and "unknown" is used in all other cases.
     */
    private fun getMediaId() = videoInfo?.videoId?.toString() ?:
    if (container.options.mimeType?.startsWith(globoMimetype) == true) {
        container.options.source ?: unknown
    } else {
        unknown
    }

    private fun getCdn() = videoInfo?.cdnProvider?.cdnName ?: "none"

    private fun getEncrypted() = (videoInfo?.resource?.enabled ?: false).toString()

    private fun getAdsDisabled() =
            (container.options[PlayerOption.DISABLE_ADS.value] as? Boolean ?: false).toString()

    /**
     * Clearing the timer references lets onPlay and livePing create new timers later.
     */
    private fun reset() {
        pingCount = 0
        lastNotifiedPoint = -1.0
        notifyTimer?.cancel()
        notifyTimer = null
        livePingTimer?.cancel()
        livePingTimer = null
    }

    /**
     * The timers are cancelled so their handlers stop sending requests after the plugin is
     * destroyed.
     */
    override fun destroy() {
        notifyTimer?.cancel()
        livePingTimer?.cancel()
        super.destroy()
    }
}
