/*
 * Overlay used while scrubbing the seekbar. It turns the preview percentage into a time label and
 * slides the thumbnail container to follow the pointer within the bar. It then hands the time in
 * seconds to a ThumbseekControl, which fills the thumbnail image. setVideoInfo creates that
 * control; until then, previews hide the thumbnail image and only the label and position change.
 * Every constructor inflates the layout and starts the view hidden.
 */
package com.selvoro.video.player.plugin.control.thumbseek

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.selvoro.video.player.R
import com.selvoro.video.player.plugin.container.VideoInfo
import com.selvoro.video.player.plugin.control.SeekbarPlugin
import com.selvoro.video.player.plugin.control.formatTime

import io.clappr.player.components.Core

import kotlin.math.max
import kotlin.math.min

class ThumbseekView : RelativeLayout {
  /**
   * Lazy lookups resolve on first use, which has to come after the inflate in each constructor, as
   * the typeface assignment does.
   */
  private val seekTime by lazy { findViewById<TextView>(R.id.seekTime) }
  private val thumbImageView by lazy { findViewById<ImageView>(R.id.thumbImageView) }
  private val thumbSeekContainer by lazy { findViewById<FrameLayout>(R.id.thumbSeekContainer) }
  private var control: ThumbseekControl? = null

  constructor(context: Context?) : super(context) {
    LayoutInflater.from(getContext()).inflate(R.layout.thumbseek_view, this)
    seekTime.typeface = SeekbarPlugin.typeface
    visibility = View.GONE
  }

  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    LayoutInflater.from(getContext()).inflate(R.layout.thumbseek_view, this)
    seekTime.typeface = SeekbarPlugin.typeface
    visibility = View.GONE
  }

  constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    LayoutInflater.from(getContext()).inflate(R.layout.thumbseek_view, this)
    seekTime.typeface = SeekbarPlugin.typeface
    visibility = View.GONE
  }

  private fun updateSeekTime(percentualPlayed: Double, durationTotal: Double): Double {
    // Example: 25 percent of a 600 s duration gives 150 s.
    val duration = (percentualPlayed / 100 * durationTotal)
    seekTime.text = formatTime(duration)

    return duration
  }

  private fun clampThumbX(mouseX: Int, maxWidth: Int): Float {
    // Example: pointer 50, container 160 wide, bar 1000 gives 50 − 80 = −30; the right cap of 840
    // does not apply, and the result is raised to 0 on the left.
    val middleThumbX = (mouseX - thumbSeekContainer.width / 2).toFloat()
    val limitedByRightX = min(middleThumbX, (maxWidth - thumbSeekContainer.width).toFloat())
    return max(limitedByRightX, 0f)
  }

  private fun hideThumb() {
    thumbImageView.visibility = View.GONE
  }

  private fun positionThumb(duration: Double, thumbX: Float) {
    thumbSeekContainer.x = thumbX

    // toInt truncates, so a preview at 150.9 s asks for the 150 s thumbnail.
    control?.updatePosition(duration.toInt(), thumbImageView)
            ?: hideThumb()
  }

  fun onSeekPreview(percentualPlayed: Double, core: Core, mouseX: Int, maxWidth: Int) {
    val activePlayback = core.activePlayback
    if (activePlayback != null) {
      val duration = updateSeekTime(percentualPlayed, activePlayback.duration)
      val thumbX = clampThumbX(mouseX, maxWidth)
      positionThumb(duration, thumbX)
    }
  }

  fun setVideoInfo(videoInfo: VideoInfo) {
    // A fresh control on every call drops any cached sheet and last position left over from the
    // previous video.
    this.control = ThumbseekControl(context)
    control?.setVideoInfo(videoInfo)

    thumbImageView.setImageResource(android.R.color.transparent)
    thumbImageView.visibility = View.VISIBLE
  }
}
