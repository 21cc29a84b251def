/*
 * Builds a modal control plugin whose row view shows a label and the current choice for one media
 * option type, and whose detail view lists each option the active playback offers. Subclasses
 * supply the label resource, the view id, the option type and a converter from MediaOption to
 * MediaOptionItem. The shared code reads core.activePlayback through that converter. Construction
 * shows the row only when more than one option converts, fills in the texts, then wires up the
 * option list and the close button. Picking an option sends it to the playback and closes the main
 * view.
 */
package com.selvoro.video.player.plugin.control.modal

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.selvoro.video.player.R
import com.selvoro.video.player.plugin.control.modal.adapter.OptionAdapter
import com.selvoro.video.player.util.FontUtils
import io.clappr.player.base.BaseObject
import io.clappr.player.components.Core
import io.clappr.player.components.MediaOption
import io.clappr.player.components.MediaOptionType

abstract class AbstractModalPlugin(core: Core) : ControlPlugin(core) {

    abstract val labelResId: Int
    abstract val idResource: Int
    abstract val mediaOptionType: MediaOptionType
    /**
     * A null result drops that option from optionList, and for the selected option it leaves
     * selectedValue and the adapter with no selection.
     */
    abstract fun convertMediaOption(mediaOption: MediaOption?): MediaOptionItem?

    override val view: View? by lazy { RootViewFactory.createFromPlugin(this) }

    override val detailView: View? by lazy { DetailViewFactory.createFromPlugin(this) }

    val label: TextView? by lazy {
        view?.findViewById<View?>(R.id.label) as? TextView
    }

    val selectedValue: TextView? by lazy {
        view?.findViewById<View?>(R.id.selected_value) as? TextView
    }

    val modalPluginLabel: TextView? by lazy {
        detailView?.findViewById<View?>(R.id.modal_plugin_label) as? TextView
    }

    init {
        // With one converted option or none there is nothing to choose, so the row is hidden; with
        // two, for example, it is shown.
        if (optionList.size > 1) { show() } else { hide() }
        label?.typeface = FontUtils.titleTypeface(BaseObject.context)
        label?.text = BaseObject.context?.resources?.getText(labelResId)
        // The label's view id is replaced by the subclass value; the lazy label reference was
        // already resolved by R.id.label just above.
        label?.id = idResource

        selectedValue?.typeface = FontUtils.selectedTypeface(BaseObject.context)
        selectedValue?.text = selectedOption?.title

        modalPluginLabel?.typeface = FontUtils.titleTypeface(BaseObject.context)
        modalPluginLabel?.text = BaseObject.context?.resources?.getText(labelResId)

        setupOptions()
    }

    private fun onSelectOption(mediaOptionItem: MediaOptionItem) {
        // If there is no active playback, only the close step takes effect.
        core.activePlayback?.setSelectedMediaOption(mediaOptionItem.mediaOption)
        closePluginMainView()
    }

    private fun setupOptions() {
        (detailView?.findViewById<View?>(R.id.modal_plugin_options) as? RecyclerView)?.apply {
            layoutManager = LinearLayoutManager(BaseObject.context)
            adapter = OptionAdapter(optionList, selectedOption) { onSelectOption(it) }
        }

        (detailView?.findViewById<View?>(R.id.close_options) as? ImageButton)?.apply {
            setOnClickListener { closePluginMainView() }
        }
    }

    val optionList: List<MediaOptionItem>
        get() {
            return mutableListOf<MediaOptionItem>().apply {
                core.activePlayback?.availableMediaOptions(mediaOptionType)
                    ?.forEach { mediaOption ->
                        convertMediaOption(mediaOption)?.let { add(it) }
                    }
            }
        }

    val selectedOption: MediaOptionItem?
        get() = convertMediaOption(core.activePlayback?.selectedMediaOption(mediaOptionType))
}
