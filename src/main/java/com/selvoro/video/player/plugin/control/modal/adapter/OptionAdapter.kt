/*
 * Renders MediaOptionItem rows in a RecyclerView. The row equal to the given selection gets the
 * selected typeface, full opacity and a visible check icon, and the other rows are dimmed. The
 * list and the selection are fixed when the adapter is built, so changed playback options need a
 * new adapter. Tapping a row passes that item back through onSelectOption.
 */
package com.selvoro.video.player.plugin.control.modal.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.selvoro.video.player.R
import com.selvoro.video.player.plugin.control.modal.MediaOptionItem
import com.selvoro.video.player.util.FontUtils
import io.clappr.player.base.BaseObject

class OptionAdapter(
        val optionList: List<MediaOptionItem>,
        val selectedOption: MediaOptionItem?,
        val onSelectOption: (MediaOptionItem) -> Unit
) : RecyclerView.Adapter<OptionAdapter.OptionViewHolder>() {

    private fun inflateItemView(parent: ViewGroup?, viewType: Int): OptionViewHolder {
        val context = BaseObject.context
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because the RecyclerView, not the inflater, adds the row to its
        // parent.
        return OptionViewHolder(inflater.inflate(R.layout.item_option_list, parent, false))
    }

    override fun getItemCount(): Int {
        return optionList.size
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder?.bind(optionList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        return inflateItemView(parent, viewType)
    }

    inner class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val normalAlpha = 1.0F
        private val dimmedAlpha = 0.6F

        val checkIcon: ImageView by lazy { view?.findViewById<View>(R.id.checkIcon) as ImageView }
        val optionTextView: TextView by lazy { view?.findViewById<View>(R.id.optionText) as TextView }

        fun bind(option: MediaOptionItem) {
            // The match uses equals, so it depends on how MediaOptionItem defines equality rather
            // than on identity.
            if (option == selectedOption) {
                optionTextView.typeface = FontUtils.selectedTypeface(BaseObject.context)
                optionTextView.alpha = normalAlpha
                checkIcon.visibility = View.VISIBLE
            } else {
                optionTextView.typeface = FontUtils.unselectedTypeface(BaseObject.context)
                optionTextView.alpha = dimmedAlpha
                // INVISIBLE rather than GONE keeps the icon's space, so the row text stays in the
                // same place whether or not it is checked.
                checkIcon.visibility = View.INVISIBLE
            }
            optionTextView.text = option.title
            // The item is looked up by adapterPosition when the tap happens, so it matches
            // whatever the holder is bound to at that moment.
            optionTextView.setOnClickListener { onSelectOption(optionList[adapterPosition]) }
        }
    }
}
