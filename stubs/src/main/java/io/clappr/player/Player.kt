// Stand-in for Clappr (io.clappr.player): the player, a framework Fragment. configure(options) builds the Core
// (plugins, container) and loads the options' source the first time; later it hands the new options to the
// core and leaves loading to load(source, mimeType). The player's own on(...) handlers get the events of the
// active playback named in playbackEventsToListen, those of the active container named in
// containerEventsToListen, and the public Events triggered on the core, following container and playback
// changes. initialize(context) sets the context the player's objects use.
package io.clappr.player

import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import io.clappr.player.base.BaseObject
import io.clappr.player.base.Callback
import io.clappr.player.base.Event
import io.clappr.player.base.EventInterface
import io.clappr.player.base.InternalEvent
import io.clappr.player.base.Options
import io.clappr.player.components.Container
import io.clappr.player.components.Core
import io.clappr.player.components.Playback

open class Player(private val base: BaseObject = BaseObject()) : Fragment(), EventInterface by base {

    companion object {
        val playbackEventsToListen: MutableSet<String> = Event.values().mapTo(LinkedHashSet()) { it.value }
        val containerEventsToListen: MutableSet<String> = LinkedHashSet()

        @JvmStatic
        fun initialize(applicationContext: Context) {
            BaseObject.context = applicationContext
        }
    }

    var core: Core? = null
        private set

    private var playerView: FrameLayout? = null
    private val containerListeners = mutableListOf<String>()
    private val playbackListeners = mutableListOf<String>()
    private var wantsFullscreen = false

    var fullscreen: Boolean
        get() = core?.fullscreenState == Core.FullscreenState.FULLSCREEN
        set(value) {
            wantsFullscreen = value
            core?.fullscreenState = if (value) Core.FullscreenState.FULLSCREEN else Core.FullscreenState.EMBEDDED
        }

    /** Seconds played of the active playback, 0 without one. */
    val position: Double
        get() = core?.activePlayback?.position ?: 0.0

    open fun configure(options: Options) {
        val current = core
        if (current != null) {
            current.options = options
            return
        }
        val newCore = Core(options)
        core = newCore
        newCore.fullscreenState = if (wantsFullscreen) Core.FullscreenState.FULLSCREEN else Core.FullscreenState.EMBEDDED
        Event.values().forEach { event -> listenTo(newCore, event.value, Callback.wrap { trigger(event.value, it) }) }
        listenTo(newCore, InternalEvent.DID_CHANGE_ACTIVE_CONTAINER.value, Callback.wrap { bindContainer() })
        bindContainer()
        attachCore()
        newCore.load()
    }

    fun load(source: String, mimeType: String?): Boolean {
        val current = core ?: return false
        current.options.source = source
        current.options.mimeType = mimeType
        return current.load()
    }

    fun play(): Boolean = core?.activePlayback?.play() ?: false

    fun pause(): Boolean = core?.activePlayback?.pause() ?: false

    fun stop(): Boolean = core?.activePlayback?.stop() ?: false

    fun seek(seconds: Int): Boolean = core?.activePlayback?.seek(seconds) ?: false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val frame = FrameLayout(inflater.context)
        playerView = frame
        attachCore()
        return frame
    }

    override fun onDestroyView() {
        super.onDestroyView()
        playerView?.removeAllViews()
        playerView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        stopListening()
        core?.destroy()
        core = null
    }

    private fun attachCore() {
        val frame = playerView ?: return
        val coreView = core?.render()?.view ?: return
        (coreView.parent as? ViewGroup)?.removeView(coreView)
        frame.addView(coreView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun bindContainer() {
        containerListeners.forEach { stopListening(it) }
        containerListeners.clear()
        val container: Container = core?.activeContainer ?: return bindPlayback(null)
        containerEventsToListen.forEach { name -> containerListeners.add(forward(container, name)) }
        containerListeners.add(listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value, Callback.wrap {
            bindPlayback(container.playback)
        }))
        bindPlayback(container.playback)
    }

    private fun bindPlayback(playback: Playback?) {
        playbackListeners.forEach { stopListening(it) }
        playbackListeners.clear()
        playback ?: return
        playbackEventsToListen.forEach { name -> playbackListeners.add(forward(playback, name)) }
    }

    private fun forward(source: EventInterface, eventName: String) =
        listenTo(source, eventName, Callback.wrap { trigger(eventName, it) })
}
