/*
 * Plays IMA SDK ads in a container before and around its content playback. When the content
 * playback reports ready and a video id and ad unit are known, it keeps the content playback
 * aside, puts a DFPPlayback in its place and asks a new AdsLoader for ads, using container options
 * first and media metadata second. Loader and manager callbacks then drive the flow: LOADED starts
 * the manager, while CONTENT_RESUME_REQUESTED, any ad error or a 3000 ms silence puts the kept
 * playback back. Listeners on the container's playback are rebound each time the container changes
 * playback, and pending handler work is cancelled on destroy.
 */
package com.selvoro.video.player.plugin.container

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.annotation.Keep
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.R
import com.selvoro.video.player.encoding.percentEncode
import com.selvoro.video.player.base.MetadataEvent
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.logging.Logger
import com.selvoro.video.player.playback.DFPPlayback
import com.selvoro.video.player.util.prepareView
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate

import io.clappr.player.base.Callback
import io.clappr.player.base.EventInterface
import io.clappr.player.base.InternalEvent
import io.clappr.player.components.Container
import io.clappr.player.plugin.container.ContainerPlugin

@Keep
open class DFPPlugin(container: Container) : ContainerPlugin(container) {

    @Keep
    companion object : io.clappr.player.base.NamedType {
        override val name = "dfpPlugin"
    }

    /**
     * Fallbacks for adCmsId and adAccountId when neither the container options nor the last
     * metadata supply a value.
     */
    val DEFAULT_CMS_ID = "YOUR_CMS_ID"
    val DEFAULT_ACCOUNT_ID = "YOUR_AD_ACCOUNT_ID"

    /**
     * Created on first use in requestAd, where it is added to the ad container hidden. onAdPaused
     * shows it, onAdResumed hides it, and a click resumes the ads manager.
     */
    open val playButton: ImageButton by lazy {
        ImageButton(io.clappr.player.base.BaseObject.context).apply {
            setImageResource(R.drawable.ic_btn_play)
            setBackgroundColor(Color.TRANSPARENT)
            scaleType = ImageView.ScaleType.CENTER
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
    /**
     * AdsManager timeout in milliseconds: if no ad event has been handled when this timeout is triggered,
     * we stop the waiting and continue with the default playback.
     */
    private val adsManagerInitialPauseTimeout = 3000L

    /**
     * Zero means no video id is known, and onPlaybackReady then requests no ads. Set only from the
     * "videoInfo" entry of media metadata.
     */
    var videoId: Int = 0
    /**
     * Holds the single DID_CHANGE_PLAYBACK listener id, which is stopped before a new one is
     * registered, so repeated binding never stacks listeners.
     */
    private var changePlaybackEventId = ""
    /**
     * Ids of the listeners on the current playback; all are stopped and cleared on every playback
     * change.
     */
    private var playbackEvents = mutableListOf<String>()
    /**
     * Metadata from the latest DID_LOAD_MEDIA_METADATA, used only where the matching container
     * option is absent.
     */
    private var adInfo: ParcelableInfo? = null

    var adsManager: AdsManager? = null
    private var adsLoader: AdsLoader? = null
    /**
     * Non-null only while a DFPPlayback sits in the container; it holds the content playback that
     * restoreVideoPlayback puts back.
     */
    private var videoPlayback: io.clappr.player.components.Playback? = null
    /**
     * Set when content completes and cleared when a non-DFP playback is about to play. It keeps
     * restoreVideoPlayback from restarting finished content after post-roll ads.
     */
    private var videoWasComplete = false

    /**
     * When true, restoreVideoPlayback leaves the content paused. It is set from the content state
     * at swap time and from pause/play of the DFPPlayback.
     */
    private var isVideoPlaybackPaused = false
    /**
     * Set by handleEvent only for event types it handles; the 3000 ms timeout falls back to
     * content while this is still false.
     */
    private var adsManagerEventTriggered = false

    private var handler = Handler()

    private val adDisplayContainer: AdDisplayContainer by lazy { ImaSdkFactory.getInstance().createAdDisplayContainer() }

    /**
     * The first read builds settings with the language set and caches them. Assigning null makes
     * the next read build the default again.
     */
    open var defaultImaSdkSettings: ImaSdkSettings? = null
        get() {
            if (field == null) {
                val imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings()
                imaSdkSettings.language = "pt-br"
                field = imaSdkSettings
            }
            return field
        }

    init {
        bindEventListeners()
    }

    fun bindEventListeners() {
        stopListening(changePlaybackEventId)
        changePlaybackEventId = listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value, Callback.wrap {
            handlePlaybackChange()
        })
    }

    /**
     * Pending callbacks are removed first, so a queued timeout or delayed ad setup cannot run
     * against a destroyed plugin.
     */
    override fun destroy() {
        handler.removeCallbacksAndMessages(null)
        videoPlayback?.destroy()
        videoPlayback = null
        resetAds()
        super.destroy()
    }

    open fun onAdError(event: AdErrorEvent) {
        Logger.log(name, "onAdError: ${event.error.message}")
        restoreVideoPlayback()
    }

    /**
     * Listeners are attached before init so no manager event is missed. The timeout is posted
     * after init, and its window starts there.
     */
    open fun onAdsManagerLoaded(event: AdsManagerLoadedEvent) {
        adsManager = event.adsManager

        triggerInternalAdEvent(MetadataEvent.DID_LOAD_ADS_MANAGER)

        adsManager?.addAdErrorListener { handleErrorEvent(it) }
        adsManager?.addAdEventListener { handleEvent(it) }
        adsManager?.init()

        // fall back to the content playback if the ads manager handles no event before the timeout
        handler.postDelayed({
            // Unhandled event types do not count. If only such events arrive within 3000 ms, the
            // plugin reports a timeout and restores content.
            if (!adsManagerEventTriggered) {
                Logger.warn(name, "Dfp start timeout")
                triggerInternalAdEvent(MetadataEvent.ADS_TIME_OUT)
                restoreVideoPlayback()
            }
        }, adsManagerInitialPauseTimeout)
        Logger.info(name, "onAdsManagerLoaded: $adsManager")
    }

    /**
     * adInfo is replaced on every update, with null if the bundle lacks it. videoId keeps its old
     * value when no videoInfo is present.
     */
    open fun onMetadataUpdate(bundle: Bundle?) {
        Logger.info(name, "onMetadataUpdate")
        val videoInfo: VideoInfo? = bundle?.getParcelable("videoInfo")
        adInfo = bundle?.getParcelable<ParcelableInfo>("adInfo")

        videoInfo?.let { videoId = it.videoId }
    }

    private fun bindAdsLoaderListeners() {
        adsLoader?.addAdErrorListener { onAdError(it) }
        adsLoader?.addAdsLoadedListener { onAdsManagerLoaded(it) }
    }

    /**
     * Only a DFPPlayback has its stop, pause and play forwarded to the ads manager. A content
     * playback only gets the WILL_PLAY reset of the completion flag. Both kinds report completion,
     * readiness and metadata.
     */
    private fun bindPlayBackEvents() {
        playbackEvents.forEach { stopListening(it) }
        playbackEvents.clear()

        container.playback?.let { playback ->
            val playbackEventInterface: EventInterface = playback

            playbackEvents.add(listenTo(playbackEventInterface, io.clappr.player.base.Event.DID_COMPLETE.value, Callback.wrap {
                onVideoComplete()
            }))
            playbackEvents.add(listenTo(playbackEventInterface, io.clappr.player.base.Event.READY.value, Callback.wrap {
                onPlaybackReady()
            }))
            playbackEvents.add(listenTo(playbackEventInterface, MetadataEvent.DID_LOAD_MEDIA_METADATA.value, Callback.wrap {
                onMetadataUpdate(it)
            }))

            if (playback is DFPPlayback) {
                playbackEvents.add(listenTo(playbackEventInterface, io.clappr.player.base.Event.WILL_STOP.value, Callback.wrap {
                    onStop()
                }))
                playbackEvents.add(listenTo(playbackEventInterface, io.clappr.player.base.Event.WILL_PAUSE.value, Callback.wrap {
                    onPause()
                }))
                playbackEvents.add(listenTo(playbackEventInterface, io.clappr.player.base.Event.WILL_PLAY.value, Callback.wrap {
                    onPlay()
                }))
            } else {
                playbackEvents.add(listenTo(playbackEventInterface, io.clappr.player.base.Event.WILL_PLAY.value, Callback.wrap {
                    videoWasComplete = false
                }))
            }
        }
    }

    private fun destroyAdsManager() {
        Logger.debug(name, "destroyAdsManager")
        adsManager?.destroy()
        adsManager = null
    }

    private fun handleErrorEvent(adErrorEvent: AdErrorEvent?) {
        Logger.info(name, "Dfp Error Event")
        adErrorEvent?.let {
            Logger.info(name, "Dfp Error Event: ${it.error.errorType.name} / ${it.error.errorCode}")
        }
        restoreVideoPlayback()
    }

    private fun handlePlaybackChange() {
        bindPlayBackEvents()
    }

    /**
     * Null events are ignored. Every listed type marks the manager as active, which cancels the
     * timeout fallback.
     */
    private fun handleEvent(adEvent: AdEvent?) {
        if (adEvent != null) {
            Logger.info(name, "Dfp Event: ${adEvent.type.name}")
            var eventHandled = true

            when (adEvent.type) {
                AdEvent.AdEventType.LOADED -> setupAdsManager()
                AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> setupDFPPlayback()
                AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> restoreVideoPlayback()
                AdEvent.AdEventType.STARTED -> onAdStarted()
                AdEvent.AdEventType.PAUSED -> onAdPaused()
                AdEvent.AdEventType.RESUMED -> onAdResumed()
                AdEvent.AdEventType.TAPPED -> adsManager?.resume()
                AdEvent.AdEventType.ALL_ADS_COMPLETED -> onCompleteAllAds()
                else -> eventHandled = false
            }

            if (!eventHandled) {
                Logger.info(name, "Event not handled: ${adEvent.adData}")
            } else {
                adsManagerEventTriggered = true
            }
        }
    }

    /**
     * container.playback is the DFPPlayback here, so pausing it pauses the ad view rather than the
     * kept content.
     */
    private fun onAdPaused() {
        Logger.info(name, "Ads paused")
        playButton.visibility = View.VISIBLE
        playButton.bringToFront()
        container.playback?.pause()
    }

    private fun onAdResumed() {
        Logger.info(name, "Ads resumed")
        playButton.visibility = View.GONE
        container.playback?.play()
    }

    /**
     * Media controls are disabled first; the DFPPlayback is played and then told an ad is playing.
     */
    private fun onAdStarted() {
        triggerInternalAdEvent(MetadataEvent.DISABLE_MEDIA_CONTROL)
        container.playback?.play()
        triggerAdEvent(PlayerEvent.PLAYING_AD)
    }

    /**
     * Called from the DFPPlayback's WILL_PAUSE. The flag also makes the content stay paused when
     * it is later restored.
     */
    private fun onPause() {
        Logger.info(name, "onPause")
        isVideoPlaybackPaused = true
        adsManager?.pause()
    }

    private fun onPlay() {
        isVideoPlaybackPaused = false
        adsManager?.resume()
    }

    /**
     * The setup is posted with a 1 ms delay, so it runs after the current event handling finishes.
     * resetAds runs even when no ad unit is set or ads are disabled, which clears any earlier ad
     * state.
     */
    private fun onPlaybackReady() {
        Logger.info(name, "onPlaybackReady: $videoId")

        if (videoId == 0) return

        handler.postDelayed({
            resetAds()
            adUnit?.also {
                if (!adsDisabled) {
                    adsLoader = ImaSdkFactory.getInstance().createAdsLoader(io.clappr.player.base.BaseObject.context, defaultImaSdkSettings)

                    bindAdsLoaderListeners()
                    replaceVideoPlayback()
                    requestAd()
                }
            }
        }, 1)
    }

    /**
     * Stops the kept content playback, not the DFPPlayback that raised the event.
     */
    private fun onStop() {
        Logger.info(name, "onStop")
        videoPlayback?.stop()
        resetAds()
    }

    /**
     * Destroying the manager leaves the plugin ready for the next onPlaybackReady.
     */
    fun onCompleteAllAds() {
        Logger.debug(name, PlayerEvent.DID_COMPLETE_ALL_ADS.name)
        triggerAdEvent(PlayerEvent.DID_COMPLETE_ALL_ADS)
        destroyAdsManager()
    }

    /**
     * Notifies the loader that content finished, so any post-roll ads can be requested.
     */
    private fun onVideoComplete() {
        videoWasComplete = true
        adsLoader?.contentComplete()
    }

    /**
     * Keeps the current content playback aside and puts a [DFPPlayback] in its place while ads play.
     */
    private fun replaceVideoPlayback() {
        // The guard makes the swap happen once. Without it, CONTENT_PAUSE_REQUESTED after
        // onPlaybackReady would store the DFPPlayback itself as the content to restore.
        if (videoPlayback == null) {
            videoPlayback = container.playback
            // Records whether the content was already paused, so restoreVideoPlayback does not
            // start it.
            isVideoPlaybackPaused = container.playback?.state == io.clappr.player.components.Playback.State.PAUSED

            container.playback?.pause()
            triggerAdEvent(PlayerEvent.WILL_PLAY_AD)

            container.playback = DFPPlayback()
            // Triggered on the newly installed DFPPlayback before any ad has started.
            container.playback?.trigger(io.clappr.player.base.Event.STALLED.value)
        }
    }

    /**
     * The manager is destroyed before the loader is dropped, and the timeout gate is cleared so
     * the next manager gets a fresh 3000 ms window.
     */
    private fun resetAds() {
        Logger.debug(name, "resetAds")
        destroyAdsManager()
        adsLoader?.contentComplete()
        adsLoader = null
        videoPlayback = null
        adsManagerEventTriggered = false
    }

    /**
     * Both events are triggered before the swap back, so they reach the DFPPlayback when one is
     * installed. Content plays afterwards only if it neither completed nor was paused.
     */
    private fun restoreVideoPlayback() {
        triggerAdEvent(PlayerEvent.DID_COMPLETE_AD)
        triggerInternalAdEvent(MetadataEvent.ENABLE_MEDIA_CONTROL)

        videoPlayback?.let {
            // Trigger a custom destroy on the current dfp playback plugin
            (container.playback as? DFPPlayback)?.destroy()

            container.playback = it
            videoPlayback = null
        }

        if (!videoWasComplete && !isVideoPlaybackPaused) {
            container.playback?.play()
        }
    }

    /**
     * Start the ads manager from its init point.
     */
    private fun setupAdsManager() {
        triggerAdEvent(PlayerEvent.DID_LOAD_AD)
        adsManager?.start()
    }

    /**
     * Initialize the new Native DFP Playback.
     */
    private fun setupDFPPlayback() {
        replaceVideoPlayback()
    }

    /**
     * Utility function to calculate the VideoProgressUpdate.
     */
    private fun setupVideoProgressUpdate(): VideoProgressUpdate {
        // Prefers the kept content playback. With no swap in effect, it uses the container
        // playback unless that is a DFPPlayback.
        val playback = videoPlayback ?: if (container.playback !is DFPPlayback) container.playback else null

        playback?.takeIf {
            // A duration that is NaN or not above zero yields VIDEO_TIME_NOT_READY.
            it.duration.isNaN().not() && it.duration > 0
        }?.run {
            val second = 1000L
            // Seconds are truncated and then scaled to ms; non-VOD media report position 0.
            // Example: position 12.7 becomes 12000 and duration 95.4 becomes 95000.
            val position = if (mediaType == io.clappr.player.components.Playback.MediaType.VOD) position.toLong() * second else 0L
            val duration = duration.toLong() * second

            return VideoProgressUpdate(position, duration)
        }

        return VideoProgressUpdate.VIDEO_TIME_NOT_READY
    }

    /**
     * Trigger the passed [PlayerEvent] in the playback.
     */
    private fun triggerAdEvent(event: PlayerEvent) {
        container.playback?.trigger(event.value)
    }

    /**
     * Trigger the passed [MetadataEvent] on the container.
     */
    private fun triggerInternalAdEvent(event: MetadataEvent) {
        container.trigger(event.value)
    }

    /**
     * Runs only while content is kept aside. Its view gets the dfp_container id and becomes the ad
     * container.
     */
    open fun requestAd() {
        videoPlayback?.also { playback ->
            playback.view?.id = R.id.dfp_container
            adDisplayContainer.adContainer = playback.view as? ViewGroup

            playButton.prepareView()
            adDisplayContainer.adContainer.addView(playButton)
            playButton.visibility = View.GONE

            playButton.setOnClickListener {
                adsManager?.resume()
                isVideoPlaybackPaused = false
            }

            val request = ImaSdkFactory.getInstance().createAdsRequest().apply {
                // cust_params is percent-encoded, so its own & and = stay inside that one
                // parameter. The bracketed placeholders are sent as written.
                adTagUrl = "https://pubads.g.doubleclick.net/gampad/ads?sz=1280x720&iu=${iuParam()}&cmsid=$adCmsId&vid=" +
                        "$videoId&cust_params=${customParams.percentEncode()}&ciu_szs=940x360&impl=s&gdfp_req=1&env=vp" +
                        "&output=xml_vast3&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]"
                adDisplayContainer = this@DFPPlugin.adDisplayContainer
                contentProgressProvider = ContentProgressProvider { setupVideoProgressUpdate() }
            }

            Logger.debug(name, "Requesting ads adUnit: $adUnit, customParams: $customParams")
            adsLoader?.requestAds(request)
        }
    }

    /**
     * Builds the parameter string representing the iu to be consumed by the DFP request.
     */
    private fun iuParam(): String = "/$adAccountId/$adUnit".percentEncode()

    /**
     * Returns the contents of the {@code &cust_params} param in the ad tag.
     */
    val customParams: String get() {
        // If the AD_UNIT option is set, metadata params are ignored. Otherwise metadata comes
        // first; for example, options {a:1, b:2} with metadata "x=9" give "x=9&a=1&b=2", and empty
        // parts are dropped without a stray "&".
        val params = adCustomData?.map { "${it.key}=${it.value}" }?.joinToString("&") ?: ""

        if (container.options.containsKey(PlayerOption.AD_UNIT.value)) {
            return params
        }

        val metadataParams = adInfo?.customParams ?: ""

        if (metadataParams.isEmpty()) return params

        if (params.isEmpty()) {
            return metadataParams
        }

        return "$metadataParams&$params"
    }

    /**
     * Precedence: String option, then metadata, then DEFAULT_ACCOUNT_ID. A non-String option value
     * falls through to metadata.
     */
    val adAccountId: String get() = container.options[PlayerOption.AD_ACCOUNT.value] as? String ?: adInfo?.accountId ?: DEFAULT_ACCOUNT_ID

    /**
     * Has no default; a null result makes onPlaybackReady skip ads entirely.
     */
    val adUnit: String? get() = container.options[PlayerOption.AD_UNIT.value] as? String ?: adInfo?.adUnit

    val adCmsId: String get() = container.options[PlayerOption.AD_CMS.value] as? String ?: adInfo?.cmsId ?: DEFAULT_CMS_ID

    val adCustomData: Map<String, String>? get() = container.options[PlayerOption.AD_CUSTOM_DATA.value] as? Map<String, String>

    /**
     * Only a Boolean option counts; anything else leaves ads enabled.
     */
    val adsDisabled: Boolean get() = container.options[PlayerOption.DISABLE_ADS.value] as? Boolean ?: false
}
