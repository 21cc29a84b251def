// Stand-in for Clappr (io.clappr.player): holds one playback and the container plugins (built by the Loader
// when the container is made, so they hear its first events). load(source) builds the playback the Loader
// chooses, shows its view, then sends DID_CHANGE_PLAYBACK and DID_LOAD_SOURCE. Setting `playback` directly
// (a plugin putting another playback in place for a while) only swaps it and sends DID_CHANGE_PLAYBACK: the
// view of the loaded playback stays on screen. New options send DID_UPDATE_OPTIONS.
package io.clappr.player.components

import android.view.ViewGroup
import android.widget.FrameLayout
import io.clappr.player.base.BaseObject
import io.clappr.player.base.InternalEvent
import io.clappr.player.base.Options
import io.clappr.player.plugin.Loader
import io.clappr.player.plugin.Plugin

class Container(options: Options) : BaseObject() {

    var options: Options = options
        set(value) {
            field = value
            trigger(InternalEvent.DID_UPDATE_OPTIONS.value)
        }

    var playback: Playback? = null
        set(value) {
            if (field === value) return
            field = value
            trigger(InternalEvent.DID_CHANGE_PLAYBACK.value)
        }

    val view: FrameLayout? by lazy { BaseObject.context?.let { FrameLayout(it) } }

    val plugins: List<Plugin> = Loader.loadPlugins(this)

    fun load(source: String, mimeType: String? = null): Boolean {
        val newPlayback = Loader.loadPlayback(source, mimeType, options) ?: return false
        playback?.destroy()
        view?.let { frame ->
            frame.removeAllViews()
            newPlayback.view?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                frame.addView(it, FrameLayout.LayoutParams(MATCH, MATCH))
            }
        }
        newPlayback.render()
        playback = newPlayback
        trigger(InternalEvent.DID_LOAD_SOURCE.value)
        return true
    }

    fun destroy() {
        plugins.forEach { it.destroy() }
        playback?.destroy()
        stopListening()
        view?.removeAllViews()
    }

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
    }
}
