/*
 * Builds the player's control layer once, in init: the three panels go into `controls`, and
 * `controls` and the modal panel go into `layer`. render() then fills the panels from the core's
 * plugins and adds the two buttons. A change of active container calls bindContainer, which
 * rebinds the container listeners and then calls bindPlayback. bindPlayback rebinds the playback
 * listeners and refreshes the play/pause icon. Each bind first stops the listener ids it stored
 * last time, so listeners never pile up across containers or playbacks.
 */
package com.selvoro.video.player.plugin

import android.graphics.Color
import android.support.annotation.Keep
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import com.selvoro.video.player.R
import com.selvoro.video.player.base.MetadataEvent
import com.selvoro.video.player.util.prepareView
import io.clappr.player.base.BaseObject
import io.clappr.player.base.Callback
import io.clappr.player.base.Event
import io.clappr.player.base.InternalEvent
import io.clappr.player.base.NamedType
import io.clappr.player.components.Core
import io.clappr.player.components.Playback
import io.clappr.player.plugin.core.UICorePlugin

/**
 * The player's controls, a layer over the video: a top, a centre and a bottom panel holding the
 * MediaControlPlugins by their panel (left ones first, right ones last, the others stretched between), a
 * play/pause button in the centre, a fullscreen button at the end of the bottom panel (it asks the app with
 * REQUEST_FULLSCREEN / EXIT_FULLSCREEN), and a modal panel where a ControlPlugin shows its detail view
 * (DID_OPEN_MODAL_PANEL / DID_CLOSE_MODAL_PANEL on the core). A tap shows or hides the controls; the container's
 * DISABLE_MEDIA_CONTROL (an ad playing) hides them and ignores taps until ENABLE_MEDIA_CONTROL.
 */
@Keep
class MediaControl(core: Core) : UICorePlugin(core) {

    @Keep
    companion object : NamedType {
        override val name = "mediaControl"
    }

    /**
     * `layer` gets `controls` before `modalPanel`, so the modal panel is drawn over the controls.
     */
    private val context = BaseObject.context
    private val layer = FrameLayout(context)
    private val controls = FrameLayout(context)
    private val panels = mapOf(
        MediaControlPlugin.Panel.TOP to panel(Gravity.TOP),
        MediaControlPlugin.Panel.CENTER to panel(Gravity.CENTER),
        MediaControlPlugin.Panel.BOTTOM to panel(Gravity.BOTTOM)
    )
    /**
     * render() puts this button at index 0 of the centre panel, so it comes before any centre
     * plugins.
     */
    val playPauseButton = button { togglePlay() }
    val fullscreenButton = button { toggleFullscreen() }.apply { setImageResource(android.R.drawable.ic_menu_zoom) }
    /**
     * The panel is clickable, so a tap on it is consumed there and does not reach the layer's
     * show/hide listener.
     */
    private val modalPanel = FrameLayout(context).apply {
        visibility = View.GONE
        isClickable = true
        // An alpha of 204 out of 255 makes this black about 80% opaque.
        setBackgroundColor(Color.argb(204, 0, 0, 0))
    }
    /**
     * False from DISABLE_MEDIA_CONTROL until ENABLE_MEDIA_CONTROL. While it is false, taps on the
     * layer change nothing.
     */
    private var enabled = true
    /**
     * These hold the ids returned by listenTo, so that a rebind stops exactly the listeners it
     * added before.
     */
    private val containerListeners = mutableListOf<String>()
    private val playbackListeners = mutableListOf<String>()

    override val view: View?
        get() = layer

    init {
        panels.values.forEach { controls.addView(it) }
        layer.addView(controls, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        layer.addView(modalPanel, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // A tap only shows or hides `controls`. The modal panel's visibility is left as it is.
        layer.setOnClickListener { if (enabled) controls.visibility = if (controls.visibility == View.VISIBLE) View.GONE else View.VISIBLE }
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_CONTAINER.value, Callback.wrap { bindContainer() })
        // Binds the container already active at construction, since the change event only covers
        // later switches.
        bindContainer()
        updatePlayPause()
    }

    override fun render() {
        // All panels are emptied first, the two buttons included, so render can run again without
        // adding any view twice.
        panels.values.forEach { it.removeAllViews() }
        val order = listOf(MediaControlPlugin.Position.LEFT, MediaControlPlugin.Position.NONE, MediaControlPlugin.Position.RIGHT)
        // Plugins are sorted by their position's index in `order` (LEFT 0, NONE 1, RIGHT 2).
        // sortedBy is stable, so plugins with the same position keep their order in core.plugins.
        core.plugins.filterIsInstance<MediaControlPlugin>().sortedBy { order.indexOf(it.position) }.forEach { plugin ->
            val panel = panels[plugin.panel] ?: return@forEach
            val pluginView = plugin.view ?: return@forEach
            pluginView.prepareView()
            val stretched = plugin.position == MediaControlPlugin.Position.NONE
            // A NONE plugin gets width 0 and weight 1, so such plugins share the width left over
            // by the wrap-content LEFT and RIGHT ones.
            panel.addView(pluginView, LinearLayout.LayoutParams(if (stretched) 0 else WRAP_CONTENT, WRAP_CONTENT, if (stretched) 1f else 0f))
        }
        panels[MediaControlPlugin.Panel.CENTER]?.addView(playPauseButton, 0)
        // It is added after all bottom plugins, so it ends up after the RIGHT ones.
        panels[MediaControlPlugin.Panel.BOTTOM]?.addView(fullscreenButton)
    }

    /** Shows a detail view in the modal panel, over the controls. */
    fun showModal(detailView: View) {
        detailView.prepareView()
        // Any earlier detail view is replaced. DID_OPEN_MODAL_PANEL fires on every call, even when
        // the panel is already open.
        modalPanel.removeAllViews()
        modalPanel.addView(detailView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        modalPanel.visibility = View.VISIBLE
        core.trigger(MetadataEvent.DID_OPEN_MODAL_PANEL.value)
    }

    fun hideModal() {
        // Returning early when the panel is hidden means DID_CLOSE_MODAL_PANEL fires at most once
        // per opening.
        if (modalPanel.visibility != View.VISIBLE) return
        modalPanel.removeAllViews()
        modalPanel.visibility = View.GONE
        core.trigger(MetadataEvent.DID_CLOSE_MODAL_PANEL.value)
    }

    private fun togglePlay() {
        val playback = core.activePlayback ?: return
        // Any state other than PLAYING (paused, stopped and the like) leads to play().
        if (playback.state == Playback.State.PLAYING) playback.pause() else playback.play()
    }

    /**
     * This only asks the app to change mode through a core event. The button's icon does not
     * change.
     */
    private fun toggleFullscreen() = core.trigger(
        if (core.fullscreenState == Core.FullscreenState.FULLSCREEN) Event.EXIT_FULLSCREEN.value else Event.REQUEST_FULLSCREEN.value
    )

    private fun bindContainer() {
        containerListeners.forEach { stopListening(it) }
        containerListeners.clear()
        // With no active container, the old listeners are still dropped, and bindPlayback then
        // resets the icon.
        val container = core.activeContainer
        if (container != null) {
            containerListeners.add(listenTo(container, MetadataEvent.DISABLE_MEDIA_CONTROL.value, Callback.wrap {
                enabled = false
                controls.visibility = View.GONE
            }))
            containerListeners.add(listenTo(container, MetadataEvent.ENABLE_MEDIA_CONTROL.value, Callback.wrap { enabled = true }))
            containerListeners.add(listenTo(container, InternalEvent.DID_CHANGE_PLAYBACK.value, Callback.wrap { bindPlayback() }))
        }
        bindPlayback()
    }

    private fun bindPlayback() {
        playbackListeners.forEach { stopListening(it) }
        playbackListeners.clear()
        // The five events only trigger a refresh. The state itself is read again from
        // core.activePlayback in updatePlayPause.
        core.activePlayback?.let { playback ->
            listOf(Event.PLAYING, Event.DID_PAUSE, Event.DID_STOP, Event.DID_COMPLETE, Event.ERROR).forEach {
                playbackListeners.add(listenTo(playback, it.value, Callback.wrap { updatePlayPause() }))
            }
        }
        updatePlayPause()
    }

    /**
     * The pause icon shows only while the active playback is PLAYING. A missing playback or any
     * other state shows the play icon.
     */
    private fun updatePlayPause() = playPauseButton.setImageResource(
        if (core.activePlayback?.state == Playback.State.PLAYING) android.R.drawable.ic_media_pause else R.drawable.ic_btn_play
    )

    private fun panel(gravity: Int) = LinearLayout(context).apply {
        this.gravity = Gravity.CENTER_VERTICAL
        // The top and bottom panels span the full width, while the centre panel wraps its content.
        // The `gravity` argument places the panel inside `controls`.
        layoutParams = FrameLayout.LayoutParams(if (gravity == Gravity.CENTER) WRAP_CONTENT else MATCH_PARENT, WRAP_CONTENT, gravity)
    }

    private fun button(onClick: () -> Unit) = ImageButton(context).apply {
        setBackgroundColor(Color.TRANSPARENT)
        setOnClickListener { onClick() }
    }
}
