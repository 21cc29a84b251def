package com.selvoro.video.player.plugin.control.modal

import android.view.View
import com.selvoro.video.player.R
import io.clappr.player.base.BaseObject

/** The entry of a modal plugin in the bottom panel (label and selected value); a tap opens its detail view. */
object RootViewFactory {
    /**
     * Null when BaseObject has no context. The view is inflated without a parent, so the caller
     * adds it to a layout.
     */
    fun createFromPlugin(plugin: ControlPlugin): View? = BaseObject.context?.let { View.inflate(it, R.layout.player_modal_entry, null) }
        ?.apply { setOnClickListener { plugin.openPluginMainView() } }
}

/** The detail view of a modal plugin: its label, the option list and a close button. */
object DetailViewFactory {
    /**
     * Null when BaseObject has no context; inflated without a parent.
     */
    fun createFromPlugin(plugin: ControlPlugin): View? = BaseObject.context?.let { View.inflate(it, R.layout.player_modal_detail, null) }
}
