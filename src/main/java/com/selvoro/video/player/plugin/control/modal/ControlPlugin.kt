package com.selvoro.video.player.plugin.control.modal

import android.view.View
import com.selvoro.video.player.plugin.MediaControl
import com.selvoro.video.player.plugin.MediaControlPlugin
import io.clappr.player.components.Core

/**
 * A media-control plugin with a detail view, at the right of the bottom panel: openPluginMainView shows the
 * detail view in MediaControl's modal panel, closePluginMainView closes it.
 */
abstract class ControlPlugin(core: Core) : MediaControlPlugin(core) {

    override var panel = Panel.BOTTOM
    override var position = Position.RIGHT

    /**
     * Null unless a subclass overrides it; then openPluginMainView shows nothing.
     */
    open val detailView: View?
        get() = null

    /**
     * Looked up among the core's plugins on every call; without a MediaControl, opening and
     * closing do nothing.
     */
    private val mediaControl: MediaControl?
        get() = core.plugins.filterIsInstance<MediaControl>().firstOrNull()

    fun openPluginMainView() {
        detailView?.let { mediaControl?.showModal(it) }
    }

    fun closePluginMainView() {
        mediaControl?.hideModal()
    }
}
