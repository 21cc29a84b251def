/*
 * Reports player activity to Google Analytics as event hits. The plugin subscribes to the
 * container's current playback and routes each playback or ad event through a handler. Each
 * handler checks the ad, started and ended flags, updates timing state in PlaybackSession, and may
 * call notify. notify builds one EventBuilder through GASchema and sends it to every configured
 * tracker, then clears the counters the action asks for. Nothing is sent until media metadata has
 * supplied a VideoInfo.
 */
package com.selvoro.video.player.plugin.container.ga

import android.os.Bundle
import android.support.annotation.Keep
import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.base.MetadataEvent
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.logging.Logger
import com.selvoro.video.player.plugin.container.UserInfo
import com.selvoro.video.player.plugin.container.VideoInfo
import com.selvoro.video.player.util.Environment
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.HitBuilders.EventBuilder
import com.google.android.gms.analytics.Tracker
import io.clappr.player.base.BaseObject
import io.clappr.player.base.Callback
import io.clappr.player.base.ClapprOption
import io.clappr.player.base.Event
import io.clappr.player.base.InternalEvent
import io.clappr.player.base.NamedType
import io.clappr.player.base.Options
import io.clappr.player.components.Container
import io.clappr.player.components.Playback
import io.clappr.player.plugin.container.ContainerPlugin
import kotlin.math.floor

/**
 * Container plugin that keeps one PlaybackSession and a list of trackers for the lifetime of its
 * container.
 */
@Keep
class GAPlugin(container: Container) : ContainerPlugin(container) {

  @Keep
  companion object : NamedType {
    override val name: String
      get() = GAPlugin.pluginName

    private var pluginName: String = "GAPlugin"
  }

  /**
   * Pairs a tracking id with its Tracker, so notify can stamp each hit with the right id and
   * notifyError can pick trackers by id.
   */
  class TrackerEntry(private val name: String, private val tracker: Tracker) {
    fun getName(): String {
      return this.name
    }

    fun send(map: Map<String, String>) {
      this.tracker.send(map)
    }

    fun getTracker(): Tracker {
      return this.tracker
    }
  }

  /**
   * Timing and state flags for the current video, changed only by the plugin's event handlers;
   * GASchema reads it when building hits.
   */
  class PlaybackSession(private val container: Container) {
    private var videoInfo: VideoInfo? = null
    private var userInfo: UserInfo? = null
    /**
     * Seconds added since notify last cleared this counter, which happens after actions with
     * trackSecondsWatched.
     */
    private var watchedSeconds = 0.0
    /**
     * Running total of watched seconds; for live streams it also serves as position and duration.
     */
    private var segmentSeconds = 0.0
    /**
     * Last whole-minute mark reported as MILESTONE; 0 means none yet or a seek started.
     */
    private var milestone = 0

    private var started = false
    private var seeking = false
    private var paused = false
    private var ended = false
    private var adPlaying = false

    /**
     * Length of the most recent buffering stall in seconds, not a sum; cleared after a
     * trackLoading action.
     */
    private var lastPlaybackSeconds = 0.0

    private var startAtSet = false

    /**
     * Wall-clock start of the current live segment; 0 means no segment is running.
     */
    private var segmentStartMillis = 0L
    private var bufferStartMillis = 0L
    private var buffering = false

    /**
     * Position at the last accumulation, used as the baseline for non-live deltas.
     */
    private var lastPosition = 0.0
    private val milestones = mutableListOf<Int>()

    private val isLive: Boolean
      get() = videoInfo?.isLive ?: false

    init {
      readStartAt()
    }

    fun getVideoInfo(): VideoInfo? {
      return this.videoInfo
    }

    fun setWatchedSeconds(seconds: Double) {
      this.watchedSeconds = seconds
    }

    fun setMilestone(value: Int) {
      this.milestone = value
    }

    fun setUserInfo(info: UserInfo?) {
      this.userInfo = info
    }

    fun setVideoInfo(info: VideoInfo?) {
      this.videoInfo = info
    }

    fun setStarted(value: Boolean) {
      this.started = value
    }

    fun getUserInfo(): UserInfo? {
      return this.userInfo
    }

    fun setLastPlaybackSeconds(seconds: Double) {
      this.lastPlaybackSeconds = seconds
    }

    fun setSeeking(value: Boolean) {
      this.seeking = value
    }

    fun getMilestones(): MutableList<Int> {
      return this.milestones
    }

    /**
     * WILL_SEEK (true) flushes watch time up to the seek point and clears the milestone. DID_SEEK
     * (false) sets seeking and moves the baseline to the new position, so the jump is not counted
     * as watched time.
     */
    fun onSeek(startSeek: Boolean) {
      if (startSeek) {
        this.milestone = 0
        accumulateWatchTime()
      } else {
        this.seeking = true
        this.lastPosition = getPosition()
      }
    }

    fun getWatchedSeconds(): Double {
      return this.watchedSeconds
    }

    fun getSegmentSeconds(): Double {
      return this.segmentSeconds
    }

    fun getMilestone(): Int {
      return this.milestone
    }

    fun isStarted(): Boolean {
      return this.started
    }

    fun isSeeking(): Boolean {
      return this.seeking
    }

    fun isPaused(): Boolean {
      return this.paused
    }

    fun isEnded(): Boolean {
      return this.ended
    }

    fun isAdPlaying(): Boolean {
      return this.adPlaying
    }

    fun getLastPlaybackSeconds(): Double {
      return this.lastPlaybackSeconds
    }

    fun isStartAtSet(): Boolean {
      return this.startAtSet
    }

    /**
     * Also clears startAtSet, which stays false until readStartAt runs again, as updateOptions
     * does.
     */
    fun reset() {
      this.milestones.clear()
      this.lastPosition = 0.0
      this.watchedSeconds = 0.0
      this.segmentSeconds = 0.0
      this.milestone = 0

      this.lastPlaybackSeconds = 0.0
      this.bufferStartMillis = 0
      this.segmentStartMillis = 0
      this.buffering = false

      this.started = false
      this.seeking = false
      this.paused = false
      this.ended = false
      this.adPlaying = false
      startAtSet = false
    }

    fun readStartAt() {
      // A missing or non-Int option counts as 0; START_AT 30 gives true, 0 gives false.
      startAtSet = (container.options[ClapprOption.START_AT.value] as? Int ?: 0) > 0
    }

    fun currentTimeMillis(): Long {
      return System.currentTimeMillis()
    }

    /**
     * Closes any open stall first so lastPlaybackSeconds holds its length, then restarts the live
     * clock and the position baseline.
     */
    fun onPlay() {
      accumulateBuffering()

      segmentStartMillis = currentTimeMillis()
      lastPosition = getPosition()
      paused = false
      ended = false
    }

    fun onAdStart() {
      accumulateBuffering()
      adPlaying = true
    }

    fun onAdComplete() {
      adPlaying = false
    }

    fun onBuffering() {
      // buffering notification can be repeated
      if (!buffering) {
        // Must run before buffering is set, because accumulateWatchTime returns early while
        // buffering.
        accumulateWatchTime()

        bufferStartMillis = currentTimeMillis()
        segmentStartMillis = 0
        buffering = true
      }
    }

    /**
     * Ends buffering before flushing, and sets paused only afterwards, since either flag would
     * make the flush a no-op.
     */
    fun onPause() {
      accumulateBuffering()
      accumulateWatchTime()

      segmentStartMillis = 0
      paused = true
    }

    fun onEnd() {
      // reset clears ended, so the flag is set again after it.
      reset()
      ended = true
    }

    /**
     * Missing playback or a NaN position gives 0.0.
     */
    fun getPosition(): Double {
      return if (isLive) {
        segmentSeconds
      } else {
        container.playback?.position?.let {
          if (!it.isNaN()) it else null
        } ?: 0.0
      }
    }

    fun getDuration(): Double {
      return if (isLive) {
        segmentSeconds
      } else {
        container.playback?.duration?.let {
          if (!it.isNaN()) it else null
        } ?: 0.0
      }
    }

    /**
     * Example: bufferStartMillis 10_000 and now 12_500 give lastPlaybackSeconds 2.5.
     */
    fun accumulateBuffering() {
      if (buffering) {
        val now = currentTimeMillis()
        lastPlaybackSeconds = (now - bufferStartMillis) / 1_000.0

        bufferStartMillis = 0
        buffering = false
      }
    }

    /**
     * Live adds the wall-clock time since segmentStartMillis and restarts that clock. Non-live
     * adds the change in position, e.g. from 30.0 to 42.5 it adds 12.5. Both totals get the same
     * delta.
     */
    fun accumulateWatchTime() {
      if (!started || paused || buffering) return

      val delta: Double = if (isLive) {
        val now = currentTimeMillis()
        val accumulated = if (segmentStartMillis > 0) {
          (now - segmentStartMillis) / 1_000.0
        } else {
          0.0
        }
        segmentStartMillis = now
        accumulated
      } else {
        val previous = lastPosition
        lastPosition = getPosition()
        lastPosition - previous
      }

      watchedSeconds += delta
      segmentSeconds += delta
    }
  }

  /**
   * Rebuilt by configureTrackers; when it is not empty, the player tracker is its first entry.
   */
  internal var trackers = mutableListOf<TrackerEntry>()
  private val session = PlaybackSession(container)

  private lateinit var analytics: GoogleAnalytics
  private var gaPlayerTrack: TrackerEntry? = null

  /**
   * True only with an initialized GA instance, at least one tracker and loaded video metadata.
   */
  val active: Boolean
    get() {
      return analytics.isInitialized && !this.trackers.isEmpty() && session.getVideoInfo() != null
    }

  /**
   * Only the playback-change listener is added here; playback event listeners are attached in
   * handlePlaybackChanged.
   */
  init {
    setUpGoogleAnalytics()
    listenTo(this.container, InternalEvent.DID_CHANGE_PLAYBACK.value, Callback.wrap {
      handlePlaybackChanged()
    })
  }

  override fun destroy() {
    resetGoogleAnalytics()
    super.destroy()
  }

  private fun onAdComplete() {
    this.session.onAdComplete()
  }

  private fun onComplete() {
    // The ended guard keeps COMPLETE or END to one hit per session; onEnd clears started, so the
    // next play sends START again.
    if (this.session.isAdPlaying() || !this.session.isStarted() || this.session.isEnded()) return

    notify(GAAction.COMPLETE)
    this.session.onEnd()
  }

  private fun onError() {
    // Unlike onStop and onComplete, this sends END even if playback never started.
    if (this.session.isEnded()) return

    notify(GAAction.END)
    this.session.onEnd()
  }

  private fun onLoading() {
    if (this.session.isAdPlaying()) return
    this.session.onBuffering()
  }

  private fun onPause() {
    if (!this.session.isAdPlaying() && this.session.isStarted()) {
      this.session.onPause()
      notify(GAAction.PAUSE)
    }
  }

  private fun onPlay() {
    if (this.session.isAdPlaying()) return

    this.session.onPlay()

    // The first play after a start or reset sends START, and also marks the session started; later
    // plays send PLAY.
    notify(if (this.session.isStarted()) GAAction.PLAY else GAAction.START.also { this.session.setStarted(value = true) })
  }

  private fun onPlayAd() {
    // Content time stops before the ad; if started, a PAUSE hit is sent.
    if (!this.session.isPaused()) {
      onPause()
    }
    this.session.onAdStart()
  }

  /**
   * Example: position 120.4 floors to 120, a multiple of 60, so minutes is 2; if the stored
   * milestone is 1, MILESTONE is sent. Position 125.0 sends nothing, and repeated updates within
   * the same second are filtered by the milestone comparison. Before the update, a stored
   * milestone above duration/60 is logged through notifyError.
   */
  private fun onPositionUpdate() {
    if (this.session.isAdPlaying() || !this.session.isStarted()) return

    if (this.container.playback?.state != Playback.State.PLAYING) {
      return
    }

    this.session.accumulateWatchTime()

    val position = this.session.getPosition()
    if (position < 60) return

    val mark = floor(position)
    if (mark % 60 == 0.0) {
      val minutes = (mark / 60).toInt()
      if (minutes != this.session.getMilestone()) {
        val videoInfo = this.session.getVideoInfo()
        if (videoInfo != null && this.session.getMilestone() > this.session.getDuration() / 60) {
          notifyError("position", videoInfo)
        }
        this.session.setMilestone(minutes)
        notify(GAAction.MILESTONE)
      }
    }
  }

  private fun onSeek(startSeek: Boolean) {
    if (this.session.isAdPlaying() || !this.session.isStarted()) return

    this.session.onSeek(startSeek)
  }

  private fun onStop() {
    if (this.session.isAdPlaying() || !this.session.isStarted() || this.session.isEnded()) return

    notify(GAAction.END)
    this.session.onEnd()
  }

  private fun resetGoogleAnalytics() {
    this.trackers.clear()
    this.session.reset()
  }

  /**
   * Any failure, including an uninitialized instance, clears trackers and session. gaPlayerTrack
   * then stays null, so configureTrackers adds nothing and notify sends no hits.
   */
  private fun setUpGoogleAnalytics() {
    try {
      this.analytics = GoogleAnalytics.getInstance(BaseObject.context)

      if (!this.analytics.isInitialized) {
        // Routes this case into the shared failure path below.
        throw Exception()
      }

      val trackingId =
        Environment.fromOptions(this.container.options).gaAccount

      this.gaPlayerTrack = TrackerEntry(trackingId, this.analytics.newTracker(trackingId))
      configureTrackers()
    } catch (e: Exception) {
      resetGoogleAnalytics()
      Logger.error(this.name, "Invalid settings. Aborting GA. $e")
    }
  }

  private fun handlePlaybackChanged() {
    // stopListening drops every listener, including those on the container, which is why the
    // container subscriptions are added again at the end; without them later playback changes
    // would be missed.
    stopListening()

    this.container.playback?.let {
      listenTo(it, MetadataEvent.DID_LOAD_MEDIA_METADATA.value, Callback.wrap { args -> onVideoLoad(args) })

      listenTo(it, Event.PLAYING.value, Callback.wrap { onPlay() })
      listenTo(it, Event.POSITION_UPDATE.value, Callback.wrap { onPositionUpdate() })
      listenTo(it, Event.STALLED.value, Callback.wrap { onLoading() })
      listenTo(it, Event.WILL_SEEK.value, Callback.wrap { onSeek(true) })
      listenTo(it, Event.DID_SEEK.value, Callback.wrap { onSeek(false) })
      listenTo(it, Event.WILL_PAUSE.value, Callback.wrap { onPause() })
      listenTo(it, Event.DID_COMPLETE.value, Callback.wrap { onComplete() })
      listenTo(it, Event.WILL_STOP.value, Callback.wrap { onStop() })
      listenTo(it, Event.ERROR.value, Callback.wrap { onError() })

      // Ad events
      listenTo(it, PlayerEvent.WILL_PLAY_AD.value, Callback.wrap { onPlayAd() })
      listenTo(it, PlayerEvent.DID_COMPLETE_AD.value, Callback.wrap { onAdComplete() })
    }

    listenTo(this.container, InternalEvent.DID_CHANGE_PLAYBACK.value, Callback.wrap {
      handlePlaybackChanged()
    })

    listenTo(this.container, InternalEvent.DID_UPDATE_OPTIONS.value, Callback.wrap {
      updateOptions()
    })
  }

  /**
   * Re-reads START_AT and rebuilds trackers, since GA_PRODUCT_UA may have changed.
   */
  private fun updateOptions() {
    this.session.readStartAt()
    configureTrackers()
  }

  /**
   * On a live stream, watchedSeconds greater than segmentSeconds is logged and set to 60 before
   * the hit is built. One builder is shared across trackers, and addTrackId replaces the id before
   * each build. Counters are cleared only after sending, so the hit carries their values.
   */
  private fun notify(action: GAAction) {
    this.session.getVideoInfo()?.let { videoInfo ->
      if (videoInfo.isLive && this.session.getWatchedSeconds() > this.session.getSegmentSeconds()) {
        notifyError(action.formattedName, videoInfo)
        this.session.setWatchedSeconds(60.0)
      }

      val builder = HitBuilders.EventBuilder()

      addCustomDimensions(builder)
      addCustomMetrics(builder, action)
      addGeneralParams(builder, action)
      addExtras(builder, this.container.options)

      for (trackerItem in this.trackers) {
        addTrackId(builder, trackerItem.getName())
        val builderMap = builder.build()

        // Logs only custom metric parameters, whose keys start with &cm.
        Logger.info(this.name, "Sending ${trackerItem.getName()}:$action:${builderMap.filterKeys { it.startsWith("&cm") }}")

        trackerItem.send(builderMap)
      }

      if (action.trackLoading) {
        this.session.setLastPlaybackSeconds(0.0)
      }

      if (action.trackSecondsWatched) {
        this.session.setWatchedSeconds(0.0)
      }

      if (action.trackSeek) {
        this.session.setSeeking(false)
      }
    }
  }

  /**
   * Builds a slash-joined diagnostic line and sends it as a non-fatal exception hit. It goes only
   * to trackers whose id equals the gaAccount in the current options.
   */
  private fun notifyError(actionName: String, videoInfo: VideoInfo) {
    videoInfo.let { info ->
      val errorMessage = "" +
        "${info.isLive}" + "/" +
        "${this.session.getPosition()}" + "/" +
        "${this.session.getWatchedSeconds()}" + "/" +
        "${this.session.getSegmentSeconds()}" + "/" +
        "${this.session.getMilestone()}" + "/" +
        "${this.container.playback?.state}" + "/" +
        "${this.session.isSeeking()}" + "/" +
        "${info.videoId}" + "/" +
        actionName + "/" +
        "5.6.0"
      Logger.error(this.name, errorMessage)
      val listOfErrorTrackers = this.trackers
        .filter {
          it.getName() == Environment.fromOptions(this.container.options).gaAccount
        }.toList()
      listOfErrorTrackers.forEach {
        it.getTracker().send(
          HitBuilders.ExceptionBuilder()
            .setDescription(errorMessage)
            .setFatal(false)
            .build()
        )
      }
    }
  }

  private fun addGeneralParams(eventBuilder: EventBuilder, action: GAAction) {
    GASchema.addGACustomParamData(
      eventBuilder,
      BaseObject.context,
      action,
      this.session,
      this.container.options
    )
  }

  private fun addCustomMetrics(eventBuilder: EventBuilder, action: GAAction) {
    GASchema.addGACustomMetricData(eventBuilder, action, this.session)
  }

  private fun addCustomDimensions(eventBuilder: EventBuilder) {
    GASchema.addGACustomDimensionData(
      eventBuilder,
      BaseObject.context,
      this.session,
      this.container.options
    )
  }

  /**
   * Each GA_EXTRAS entry becomes a hit parameter with & prefixed, so key x is set as &x. Erasure
   * means the cast cannot check the key and value types.
   */
  @Suppress("UNCHECKED_CAST")
  private fun addExtras(eventBuilder: EventBuilder, options: Options) {
    val extras = options[PlayerOption.GA_EXTRAS.value] as? Map<String, String>

    extras?.let {
      for ((key, value) in it) {
        eventBuilder.set("&$key", value)
      }
    }
  }

  /**
   * Does nothing if setup failed. Otherwise the player tracker comes first, and a second tracker
   * is added when GA_PRODUCT_UA is a String; each call creates a new Tracker for it.
   */
  private fun configureTrackers() {
    this.gaPlayerTrack?.let {
      this.trackers.clear()
      this.trackers.add(it)

      (this.container.options[PlayerOption.GA_PRODUCT_UA.value] as? String)?.let {
        val internalTracker = this.analytics.newTracker(it)
        this.trackers.add(TrackerEntry(it, internalTracker))
      }
    }
  }

  private fun addTrackId(eventBuilder: EventBuilder, trackId: String) {
    GASchema.addGATrackId(eventBuilder, trackId)
  }

  /**
   * A null bundle clears both infos, which stops notify from sending hits.
   */
  fun onVideoLoad(options: Bundle?) {
    this.session.setVideoInfo(options?.getParcelable("videoInfo"))
    this.session.setUserInfo(options?.getParcelable("userInfo"))
  }
}
