// Stand-in for Clappr (io.clappr.player): the base of the playbacks. It plays no media itself (the app
// registers its own playbacks); it keeps the state and position and sends the events: play -> WILL_PLAY,
// PLAYING; pause -> WILL_PAUSE, DID_PAUSE; stop -> WILL_STOP, DID_STOP; seek -> WILL_SEEK, DID_SEEK. With the
// option START_AT, a non-live source seeks there once its first PLAYING has been delivered to every handler.
// A playback class is chosen by the Loader through its companion object, a PlaybackSupportInterface.
package io.clappr.player.components

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import io.clappr.player.base.BaseObject
import io.clappr.player.base.ClapprOption
import io.clappr.player.base.Event
import io.clappr.player.base.NamedType
import io.clappr.player.base.Options
import kotlin.reflect.full.companionObjectInstance

interface PlaybackSupportInterface : NamedType {
    fun supportsSource(source: String, mimeType: String?): Boolean
}

open class Playback(var source: String, var mimeType: String? = null, val options: Options = Options()) : BaseObject() {

    enum class State { NONE, IDLE, PLAYING, PAUSED }

    enum class MediaType { UNKNOWN, VOD, LIVE }

    open val name: String?
        get() = (this::class.companionObjectInstance as? NamedType)?.name

    open var state: State = State.NONE
        protected set

    open val mediaType: MediaType
        get() = MediaType.UNKNOWN

    /** Seconds; NaN while unknown. */
    open val duration: Double
        get() = Double.NaN

    /** Seconds. */
    open val position: Double
        get() = currentPosition

    private var currentPosition = 0.0

    open val view: View? by lazy { BaseObject.context?.let { FrameLayout(it) } }

    private val selectedOptions = HashMap<MediaOptionType, MediaOption>()

    /** START_AT, applied once PLAYING has reached every handler for the first time. */
    private var pendingStartAt = (options[ClapprOption.START_AT.value] as? Number)?.toInt() ?: 0

    override fun trigger(eventName: String, userInfo: Bundle?) {
        super.trigger(eventName, userInfo)
        if (eventName == Event.PLAYING.value && pendingStartAt > 0) {
            val startAt = pendingStartAt
            pendingStartAt = 0
            if (mediaType != MediaType.LIVE) seek(startAt)
        }
    }

    open fun render() {}

    open fun load(source: String, mimeType: String? = null): Boolean {
        this.source = source
        this.mimeType = mimeType
        currentPosition = 0.0
        state = State.NONE
        return true
    }

    open fun play(): Boolean {
        trigger(Event.WILL_PLAY.value)
        state = State.PLAYING
        trigger(Event.PLAYING.value)
        return true
    }

    open fun pause(): Boolean {
        trigger(Event.WILL_PAUSE.value)
        state = State.PAUSED
        trigger(Event.DID_PAUSE.value)
        return true
    }

    open fun stop(): Boolean {
        trigger(Event.WILL_STOP.value)
        state = State.IDLE
        currentPosition = 0.0
        trigger(Event.DID_STOP.value)
        return true
    }

    open fun seek(seconds: Int): Boolean {
        trigger(Event.WILL_SEEK.value)
        currentPosition = seconds.toDouble()
        trigger(Event.DID_SEEK.value)
        return true
    }

    open fun availableMediaOptions(type: MediaOptionType): List<MediaOption> = emptyList()

    open fun selectedMediaOption(type: MediaOptionType): MediaOption? = selectedOptions[type]

    open fun setSelectedMediaOption(mediaOption: MediaOption) {
        selectedOptions[mediaOption.type] = mediaOption
    }

    open fun destroy() {
        stopListening()
    }
}
