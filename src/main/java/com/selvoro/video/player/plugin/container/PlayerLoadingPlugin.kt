/*
 * Shows a full-size, centred spinner over the player while playback or an ad is stalled or about
 * to start, and hides it on playing, pause, stop, completion or error. Listeners are layered: core
 * reports an active-container change, the container then reports a playback change, and only then
 * are the playback's events bound. Each layer first hides the spinner and drops every listener,
 * then binds the layers above it again. A flag set by modal-panel events blocks showing the
 * spinner while a panel is open, and the spinner is shown or hidden only through the overridden
 * visibility property.
 */
package com.selvoro.video.player.plugin.container

import android.content.Context
import android.support.annotation.Keep
import android.support.graphics.drawable.AnimatedVectorDrawableCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.selvoro.video.player.R
import com.selvoro.video.player.base.MetadataEvent
import com.selvoro.video.player.base.PlayerEvent

import io.clappr.player.base.BaseObject
import io.clappr.player.base.Callback
import io.clappr.player.base.Event
import io.clappr.player.base.InternalEvent
import io.clappr.player.base.NamedType
import io.clappr.player.components.Core
import io.clappr.player.plugin.Plugin
import io.clappr.player.plugin.UIPlugin
import io.clappr.player.plugin.core.UICorePlugin

@Keep
open class PlayerLoadingPlugin(core: Core) : UICorePlugin(core) {

    companion object: NamedType {
        override val name = "spinner"
    }

    private var spinnerLayout: LinearLayout? = LinearLayout(BaseObject.context)
    /**
     * False between a modal-panel open and close; it gates only startAnimating, so stop events
     * still hide the spinner while a panel is open.
     */
    private var canShowLoading = true

    init {
        setupSpinnerLayout()
        bindEventListeners()
    }

    /**
     * Enabling binds the core listeners again, and any other state drops every listener; either
     * way the spinner is hidden before the new state is stored.
     */
    override var state: Plugin.State = Plugin.State.ENABLED
        set(value) {
            when (value) {
                Plugin.State.ENABLED -> {
                    bindEventListeners()
                }
                else -> stopListening()
            }
            visibility = UIPlugin.Visibility.HIDDEN
            field = value
        }

    override val view: View?
        get() = spinnerLayout

    override var visibility: UIPlugin.Visibility = UIPlugin.Visibility.HIDDEN
        set(value) {
            // bringToFront keeps the spinner drawn above sibling views that were added after it.
            if (value == UIPlugin.Visibility.VISIBLE) {
                view?.bringToFront()
                spinnerLayout?.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE, so the layout keeps its size while hidden.
                spinnerLayout?.visibility = View.INVISIBLE
            }
        }

    private fun setupSpinnerLayout() {
        spinnerLayout?.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER

            // Without a context the layout stays empty and no progress bar is ever added.
            val context: Context = BaseObject.context ?: return
            addView(createProgressbar(context))
        }
    }

    /**
     * Called from init, the state setter and bindContainerListeners, because stopListening also
     * removes these core-level listeners.
     */
    fun bindEventListeners() {
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_CONTAINER.value, Callback.wrap { _ ->
            bindContainerListeners()
        })

        listenTo(core, MetadataEvent.DID_OPEN_MODAL_PANEL.value, Callback.wrap { _ ->
            canShowLoading = false
        })

        listenTo(core, MetadataEvent.DID_CLOSE_MODAL_PANEL.value, Callback.wrap { _ ->
            canShowLoading = true
        })

    }

    fun bindContainerListeners() {
        // Hides the spinner before the listeners go, since no stop event could reach it
        // afterwards.
        stopAnimating().invoke(null)
        stopListening()

        // Adds back the core listeners that stopListening just removed.
        bindEventListeners()

        core.activeContainer?.let { activeContainer ->
            listenTo(activeContainer, InternalEvent.DID_CHANGE_PLAYBACK.value, Callback.wrap {
                bindLoadingVisibilityCallBacks()
            })
        }
    }

    /**
     * Runs on each playback change: it clears everything, rebuilds the core and container
     * listeners, then binds the new playback's events to show or hide the spinner.
     */
    private fun bindLoadingVisibilityCallBacks() {
        stopAnimating().invoke(null)

        stopListening()

        bindContainerListeners()
        core.activeContainer?.playback?.let {
            // Stalled, will-play, ad-loaded and will-play-ad show the spinner; the remaining
            // events hide it.
            listenTo(it, Event.STALLED.value, startAnimating())
            listenTo(it, Event.WILL_PLAY.value, startAnimating())
            listenTo(it, Event.PLAYING.value, stopAnimating())
            listenTo(it, Event.DID_STOP.value, stopAnimating())
            listenTo(it, Event.DID_PAUSE.value, stopAnimating())
            listenTo(it, Event.DID_COMPLETE.value, stopAnimating())
            listenTo(it, Event.ERROR.value, stopAnimating())
            listenTo(it, PlayerEvent.DID_LOAD_AD.value, startAnimating())
            listenTo(it, PlayerEvent.WILL_PLAY_AD.value, startAnimating())
            listenTo(it, PlayerEvent.PLAYING_AD.value, stopAnimating())
            listenTo(it, PlayerEvent.DID_COMPLETE_AD.value, stopAnimating())
        }
    }

    private fun createProgressbar(context: Context): ProgressBar {
        val spinner = ProgressBar(context)
        spinner.id = R.id.progress_bar

        spinner.indeterminateDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.vector_spinner_animation)

        return spinner
    }

    /**
     * Builds a new Callback on each call, so each listenTo gets its own instance.
     */
    private fun startAnimating() = Callback.wrap {
        if (canShowLoading) {
            this@PlayerLoadingPlugin.visibility = UIPlugin.Visibility.VISIBLE
        }
    }

    private fun stopAnimating() = Callback.wrap {
        this@PlayerLoadingPlugin.visibility = UIPlugin.Visibility.HIDDEN
    }
}
