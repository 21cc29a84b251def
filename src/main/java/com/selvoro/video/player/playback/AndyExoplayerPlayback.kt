/*
 * All state lives in one MediaPlayer, which prepareSource replaces each time it runs, together
 * with the prepared and playWhenReady flags. A play call before preparation only records the wish,
 * and onPrepared acts on it. The display comes from a SurfaceView whose callback hands its holder
 * to whichever player exists; the holder is saved so a later player gets it too. release drops the
 * player and clears prepared. stop, destroy and fail all go through release, while mediaUrl
 * survives so that play can reopen the source.
 */
package com.selvoro.video.player.playback

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.annotation.Keep
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import io.clappr.player.base.BaseObject
import io.clappr.player.base.ErrorCode
import io.clappr.player.base.ErrorInfo
import io.clappr.player.base.Event
import io.clappr.player.base.Options
import io.clappr.player.components.Playback
import io.clappr.player.components.PlaybackSupportInterface
import io.clappr.player.periodicTimer.PeriodicTimeElapsedHandler

/**
 * The player's media playback: plays a URL (file or stream) with the platform's MediaPlayer and sends Clappr's
 * events. Once rendered it opens the source (STALLED while loading), sends READY when prepared and then plays:
 * the player starts by itself, the app never calls play. While playing it sends POSITION_UPDATE every second;
 * buffering sends STALLED, the end DID_COMPLETE, a media error ERROR (Clappr's PLAYBACK_ERROR). A source with no
 * known duration is live. After stop, play opens the source again.
 */
@Keep
open class AndyExoplayerPlayback(source: String, mimeType: String?, options: Options) : Playback(source, mimeType, options) {

    @Keep
    companion object : PlaybackSupportInterface {
        override val name = "andyExoplayer"

        /** Any URL with a scheme (http, https, file, content, rtsp...). */
        override fun supportsSource(source: String, mimeType: String?) = Uri.parse(source).scheme != null
    }

    /**
     * render posts preparation on this main-looper handler. destroy clears anything still pending.
     */
    protected val handler = Handler(Looper.getMainLooper())
    private var mediaPlayer: MediaPlayer? = null
    private var mediaUrl: String? = null
    private var prepared = false
    private var playWhenReady = true
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * Runs every 1000 ms while started. play starts it, and pause, stop, completion, fail and
     * destroy cancel it.
     */
    private val positionTimer = PeriodicTimeElapsedHandler(1000L) { trigger(Event.POSITION_UPDATE.value) }

    /**
     * Created lazily, and null when there is no context. The SurfaceView registers surfaceCallback
     * as soon as it is made.
     */
    override val view: View? by lazy {
        BaseObject.context?.let { context ->
            FrameLayout(context).apply {
                addView(SurfaceView(context).apply { holder.addCallback(surfaceCallback) })
            }
        }
    }

    /**
     * Milliseconds converted to seconds, e.g. 90500 ms gives 90.5. The value is NaN before
     * preparation, or when the player reports zero or less.
     */
    override val duration: Double
        get() = mediaPlayer?.takeIf { prepared }?.duration?.takeIf { it > 0 }?.div(1000.0) ?: Double.NaN

    override val position: Double
        get() = mediaPlayer?.takeIf { prepared }?.currentPosition?.div(1000.0) ?: 0.0

    override val mediaType: MediaType
        get() = when {
            // An unprepared source is UNKNOWN. Once prepared, a NaN duration means LIVE.
            !prepared -> MediaType.UNKNOWN
            duration.isNaN() -> MediaType.LIVE
            else -> MediaType.VOD
        }

    override fun render() {
        // Posted, so preparation runs after render returns, on the main thread.
        handler.post { prepareSource(source) }
    }

    /** Opens a URL in a new media player; READY follows once it is prepared. */
    protected fun prepareSource(url: String) {
        // The previous player is released first, so only one MediaPlayer is held at a time.
        release()
        mediaUrl = url
        val player = MediaPlayer()
        mediaPlayer = player
        player.setOnPreparedListener { onPrepared() }
        player.setOnCompletionListener { onCompletion() }
        player.setOnSeekCompleteListener { trigger(Event.DID_SEEK.value) }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player.setOnErrorListener { _, what, extra -> fail("Media error $what/$extra", ErrorCode.PLAYBACK_ERROR); true }
        player.setOnInfoListener { _, what, _ -> onInfo(what) }
        // If the surface already exists it is attached now; otherwise surfaceCreated attaches it
        // later.
        surfaceHolder?.let { player.setDisplay(it) }
        try {
            player.setDataSource(url)
            player.prepareAsync()
            // STALLED is sent once asynchronous preparation has started. An exception from
            // setDataSource or prepareAsync goes to fail instead.
            trigger(Event.STALLED.value)
        } catch (e: Exception) {
            fail("Can't open $url: ${e.message}", ErrorCode.PLAYBACK_ERROR)
        }
    }

    override fun play(): Boolean {
        val player = mediaPlayer
        // Not ready yet: the wish to play is recorded and onPrepared acts on it. With no player at
        // all, after stop or fail, the source is reopened from mediaUrl.
        if (player == null || !prepared) {
            playWhenReady = true
            if (player == null) mediaUrl?.let { prepareSource(it) }
            return true
        }
        // Already playing, so start is not called a second time.
        if (state == State.PLAYING) return true
        player.start()
        positionTimer.start()
        return super.play()
    }

    override fun pause(): Boolean {
        // Clearing the flag before the state check means a pause during preparation stops the
        // automatic play.
        playWhenReady = false
        if (state != State.PLAYING) return false
        positionTimer.cancel()
        mediaPlayer?.pause()
        return super.pause()
    }

    override fun stop(): Boolean {
        playWhenReady = false
        positionTimer.cancel()
        // super.stop runs before release. mediaUrl is kept, so a later play reopens the source.
        return super.stop().also { release() }
    }

    override fun seek(seconds: Int): Boolean {
        val player = mediaPlayer ?: return false
        // Seeking needs a prepared, non-live source. Seconds become milliseconds, e.g. 75 gives
        // 75000, and DID_SEEK follows from the seek-complete listener.
        if (!prepared || mediaType == MediaType.LIVE) return false
        trigger(Event.WILL_SEEK.value)
        player.seekTo(seconds * 1000)
        return true
    }

    override fun destroy() {
        // Drops a pending render post, so no player is created after destroy.
        handler.removeCallbacksAndMessages(null)
        positionTimer.cancel()
        release()
        super.destroy()
    }

    /** Ends playback with an ERROR carrying an ErrorInfo (message, code) under Event.ERROR's name. */
    protected fun fail(message: String, code: Int) {
        positionTimer.cancel()
        release()
        // The player is released and the state is NONE, so a later play reopens the source.
        state = State.NONE
        // The ErrorInfo is stored under the same key as the event name.
        trigger(Event.ERROR.value, Bundle().apply { putParcelable(Event.ERROR.value, ErrorInfo(message, code)) })
    }

    private fun onPrepared() {
        prepared = true
        state = State.IDLE
        trigger(Event.READY.value)
        // playWhenReady starts out true, so the first preparation plays by itself unless pause
        // came before it.
        if (playWhenReady) play()
    }

    private fun onCompletion() {
        positionTimer.cancel()
        // The player stays prepared, so play calls start on it again.
        state = State.IDLE
        trigger(Event.DID_COMPLETE.value)
    }

    private fun onInfo(what: Int): Boolean = when (what) {
        MediaPlayer.MEDIA_INFO_BUFFERING_START -> true.also { trigger(Event.STALLED.value) }
        // When buffering ends, PLAYING is sent only if the state is PLAYING, so a paused playback
        // stays silent.
        MediaPlayer.MEDIA_INFO_BUFFERING_END -> true.also { if (state == State.PLAYING) trigger(Event.PLAYING.value) }
        else -> false
    }

    private fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
        // With prepared false, duration falls back to NaN, position to 0 and mediaType to UNKNOWN.
        prepared = false
    }

    /**
     * The holder is kept so a player made later gets it in prepareSource. When the surface is
     * destroyed, the display is detached.
     */
    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            surfaceHolder = holder
            mediaPlayer?.setDisplay(holder)
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            surfaceHolder = null
            mediaPlayer?.setDisplay(null)
        }
    }
}
