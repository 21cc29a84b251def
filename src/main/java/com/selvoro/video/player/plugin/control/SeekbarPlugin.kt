/*
 * Keeps a SeekBar of 0..MAX steps in step with the active playback, mapping position over duration
 * to a step. While the user drags, position updates are ignored, the ThumbseekView previews the
 * point under the thumb, and on release the step is mapped back to a time to seek to. Listeners
 * are rebound through bindContainer whenever the active container or its playback changes.
 */
package com.selvoro.video.player.plugin.control

import android.graphics.Typeface
import android.support.annotation.Keep
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import com.selvoro.video.player.base.MetadataEvent
import com.selvoro.video.player.plugin.MediaControlPlugin
import com.selvoro.video.player.plugin.container.VideoInfo
import com.selvoro.video.player.plugin.control.thumbseek.ThumbseekView
import io.clappr.player.base.BaseObject
import io.clappr.player.base.Callback
import io.clappr.player.base.Event
import io.clappr.player.base.InternalEvent
import io.clappr.player.base.NamedType
import io.clappr.player.components.Core
import io.clappr.player.components.Playback

/**
 * The seek bar of the bottom panel. It follows the active playback's position (POSITION_UPDATE); while it is
 * dragged the ThumbseekView above it previews the time and thumbnail of that point, and where it is let go the
 * playback seeks. It is hidden for live video.
 */
@Keep
open class SeekbarPlugin(core: Core) : MediaControlPlugin(core) {

    @Keep
    companion object : NamedType {
        override val name = "seekbar"

        /** Typeface of the seek time label (ThumbseekView). */
        val typeface: Typeface by lazy { Typeface.create("sans-serif-condensed", Typeface.BOLD) }

        /**
         * Each step is 1/1000 of the duration. For a duration of 600, one step is 0.6.
         */
        const val MAX = 1000
    }

    /**
     * MediaControl places the plugin in its bottom panel.
     */
    override var panel = Panel.BOTTOM

    val thumbseekView = ThumbseekView(BaseObject.context)
    val seekBar = SeekBar(BaseObject.context).apply { max = MAX }
    private val layout = LinearLayout(BaseObject.context).apply {
        orientation = LinearLayout.VERTICAL
        addView(thumbseekView)
        addView(seekBar)
    }
    /**
     * While true, updatePosition leaves the progress alone, so playback does not move the thumb
     * away from the user's finger.
     */
    private var dragging = false
    private val listeners = mutableListOf<String>()

    override val view: View?
        get() = layout

    init {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user moves trigger a preview. progress * 100.0 / MAX gives a percent: 250
                // gives 25.0.
                if (fromUser) thumbseekView.onSeekPreview(progress * 100.0 / MAX, core, thumbX(progress), bar.width)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
                dragging = true
                thumbseekView.visibility = View.VISIBLE
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                dragging = false
                thumbseekView.visibility = View.GONE
                // Progress maps back to a time: 250 of 1000 with a duration of 600 seeks to 150.
                // No seek happens while the duration is 0 or less.
                core.activePlayback?.let { if (it.duration > 0) it.seek((bar.progress * it.duration / MAX).toInt()) }
            }
        })
        // bindContainer runs only on this event, so nothing is bound until the first
        // active-container change arrives.
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_CONTAINER.value, Callback.wrap { bindContainer() })
    }

    private fun bindContainer() {
        listeners.forEach { stopListening(it) }
        listeners.clear()
        // A playback change on the container runs bindContainer again, which drops and re-adds
        // this container listener as well.
        core.activeContainer?.let { listeners.add(listenTo(it, InternalEvent.DID_CHANGE_PLAYBACK.value, Callback.wrap { bindContainer() })) }
        val playback = core.activePlayback ?: return
        listeners.add(listenTo(playback, Event.POSITION_UPDATE.value, Callback.wrap { updatePosition(playback) }))
        listeners.add(listenTo(playback, MetadataEvent.DID_LOAD_MEDIA_METADATA.value, Callback.wrap { bundle ->
            bundle?.getParcelable<VideoInfo>("videoInfo")?.let { thumbseekView.setVideoInfo(it) }
        }))
        listeners.add(listenTo(playback, Event.READY.value, Callback.wrap {
            // The bar is hidden for live media and shown again once a non-live playback becomes
            // READY.
            layout.visibility = if (playback.mediaType == Playback.MediaType.LIVE) View.GONE else View.VISIBLE
        }))
    }

    private fun updatePosition(playback: Playback) {
        // A duration of 0 or less returns early, so the division below never divides by zero.
        if (dragging || !(playback.duration > 0)) return
        // For example, position 30 of duration 120 gives 0.25 * 1000 = progress 250.
        seekBar.progress = (playback.position / playback.duration * MAX).toInt()
    }

    private fun thumbX(progress: Int) =
        seekBar.paddingLeft + (seekBar.width - seekBar.paddingLeft - seekBar.paddingRight) * progress / MAX
}
