// Stand-in for Clappr (io.clappr.player): the player's core. It builds the core plugins (Loader), then its
// container, which becomes the active one (DID_CHANGE_ACTIVE_CONTAINER). load() loads the options' source
// into the active container; new options go to every container; a fullscreen change sends
// DID_ENTER_FULLSCREEN / DID_EXIT_FULLSCREEN. render() puts the containers' and UI plugins' views in its view.
package io.clappr.player.components

import android.view.ViewGroup
import android.widget.FrameLayout
import io.clappr.player.base.BaseObject
import io.clappr.player.base.InternalEvent
import io.clappr.player.base.Options
import io.clappr.player.plugin.Loader
import io.clappr.player.plugin.Plugin
import io.clappr.player.plugin.UIPlugin

class Core(options: Options) : BaseObject() {

    enum class FullscreenState { EMBEDDED, FULLSCREEN }

    var options: Options = options
        set(value) {
            field = value
            containers.forEach { it.options = value }
        }

    val containers = mutableListOf<Container>()

    var activeContainer: Container? = null
        set(value) {
            if (field === value) return
            field = value
            trigger(InternalEvent.DID_CHANGE_ACTIVE_CONTAINER.value)
        }

    val activePlayback: Playback?
        get() = activeContainer?.playback

    var fullscreenState: FullscreenState = FullscreenState.EMBEDDED
        set(value) {
            if (field == value) return
            field = value
            trigger(if (value == FullscreenState.FULLSCREEN) InternalEvent.DID_ENTER_FULLSCREEN.value
                    else InternalEvent.DID_EXIT_FULLSCREEN.value)
        }

    val view: FrameLayout? by lazy { BaseObject.context?.let { FrameLayout(it) } }

    val plugins: List<Plugin> = Loader.loadPlugins(this)

    init {
        val container = Container(options)
        containers.add(container)
        activeContainer = container
    }

    fun load(): Boolean {
        val source = options.source ?: return false
        return activeContainer?.load(source, options.mimeType) ?: false
    }

    fun render(): Core {
        val frame = view ?: return this
        frame.removeAllViews()
        containers.forEach { container -> container.view?.let { add(frame, it) } }
        plugins.filterIsInstance<UIPlugin>().forEach { plugin ->
            plugin.view?.let { add(frame, it) }
            plugin.render()
        }
        return this
    }

    fun destroy() {
        plugins.forEach { it.destroy() }
        containers.forEach { it.destroy() }
        containers.clear()
        stopListening()
        view?.removeAllViews()
    }

    private fun add(frame: FrameLayout, child: android.view.View) {
        (child.parent as? ViewGroup)?.removeView(child)
        frame.addView(child, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
