/*
 * Shows a seek preview thumbnail by loading one sprite sheet per minute of video and cropping the
 * 96-pixel-high tile for the position's 5-second slot, 12 tiles per minute. updatePosition is the
 * entry point: it skips positions in the same slot as the last one. After that, updateThumb
 * redraws from the cached sheet when that minute is already loaded, or else asks Picasso for the
 * minute's sheet. ThumbseekTarget receives the bitmap, stores the sheet and minute on the control,
 * and draws the tile with rounded corners into the image view last given to updatePosition. Sheet
 * URLs come from setVideoInfo, so nothing loads before it.
 */
package com.selvoro.video.player.plugin.control.thumbseek

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.selvoro.video.player.logging.Logger
import com.selvoro.video.player.plugin.container.VideoInfo
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import io.clappr.player.base.NamedType

class ThumbseekControl(private val context: Context?) {
  companion object : NamedType {
    override val name = "thumbseek"
  }

  /**
   * Seconds value that last got past the slot check; only its 5-second slot matters to
   * updatePosition.
   */
  private var lastPosition: Int? = null
  /**
   * Minute whose sheet is held in spriteSheet; the target sets both together on load, and reset
   * clears them.
   */
  private var loadedMinute: Int? = null
  private var spriteSheet: Bitmap? = null

  private var videoInfo: VideoInfo? = null
  private var thumbImageView: ImageView? = null
  /** Picasso holds its targets weakly: the last sheet's target is kept here, so that it gets the sheet. */
  private var target: ThumbseekTarget? = null

  private fun cropTile(index: Int, source: Bitmap): Bitmap? {
    return try {
      // Row offset example: 137 s gives (137 % 60) / 5 = 3, so rows 288 to 383. A sheet too short
      // for that row throws, which clears the image.
      Bitmap.createBitmap(spriteSheet, 0, tileIndex(index) * 96, source.width, 96)
    } catch (e: IllegalArgumentException) {
      clearImage()
      null
    }
  }

  private fun drawRoundedTile(index: Int) {
    spriteSheet?.let {
      val tile = cropTile(index, it)
      if (tile != null) {
        val output = Bitmap.createBitmap(tile.width, tile.height, tile.config)
        val canvas = Canvas(output)

        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(tile, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val rect = RectF(0f, 0f, tile.width.toFloat(), tile.height.toFloat())
        // Corner radius of 4 px; pixels outside the rounded rectangle are left unpainted in the
        // output bitmap.
        canvas.drawRoundRect(rect, 4f, 4f, paint)

        showBitmap(output)
      }
    }
  }

  private fun showBitmap(bitmap: Bitmap) {
    thumbImageView?.setImageBitmap(bitmap)

    Logger.info(name, "Show Thumbseek")
  }

  private fun reset() {
    lastPosition = null
    loadedMinute = null
    spriteSheet = null
    clearImage()
  }

  private fun isSameBucket(position: Int, minuteIndex: Int): Boolean {
    // Integer division into 5-second slots, e.g. 61 and 64 both give 12 and count as the same,
    // while 65 gives 13.
    return position / 5 == minuteIndex / 5
  }

  private fun tileIndex(position: Int) = (position % 60) / 5

  private fun updateThumb(minuteIndex: Int, positionInSeconds: Int) {
    Logger.debug(name, positionInSeconds.toString())

    // Recorded before anything is drawn, so later positions in the same slot are skipped even
    // while the sheet is still loading.
    lastPosition = positionInSeconds

    if (loadedMinute != null && loadedMinute == minuteIndex) {
      // same minute, redraw tile
      drawRoundedTile(positionInSeconds)
    } else {
      // reload sprite sheet
      loadSprite(minuteIndex, positionInSeconds)
    }
  }

  private fun buildTileUrl(minuteIndex: Int) = videoInfo?.thumbnails?.url?.let { "$it/x96/tile/$minuteIndex.jpg" }

  private fun clearImage() {
    thumbImageView?.setImageResource(android.R.color.transparent)
  }

  /**
   * With no video info or no thumbnail URL, nothing is requested and the image view keeps whatever
   * it shows.
   */
  private fun loadSprite(minuteIndex: Int, positionInSeconds: Int) {
    val url = buildTileUrl(minuteIndex)
    url?.let {
      Picasso.with(context).load(it)
              .into(ThumbseekTarget(this, minuteIndex, positionInSeconds).also { target = it })
    }
  }

  fun updatePosition(positionInSeconds: Int, target: ImageView) {
    Logger.info(name, "positionInSeconds -> $positionInSeconds")
    thumbImageView = target

    val last = lastPosition
    if (last != null) {
      Logger.info(name, "Abs -> ${Math.abs(positionInSeconds - last)}")

      if (isSameBucket(positionInSeconds, last)) {
        return
      }
    }

    updateThumb(positionInSeconds / 60, positionInSeconds)
  }

  fun setVideoInfo(videoInfo: VideoInfo?) {
    this.videoInfo = videoInfo
  }

  class ThumbseekTarget(private val control: ThumbseekControl,
                        private val minuteIndex: Int,
                        private val positionInSeconds: Int) : Target {
    override fun onBitmapFailed(errorDrawable: Drawable?) {
      // Identity check against the control's latest target: responses to superseded requests are
      // dropped.
      if (control.target !== this) return
      control.reset()
      control.drawRoundedTile(positionInSeconds)

      Logger.info(name, "Couldn't stream image.")
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
    }

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
      if (control.target !== this) return
      control.spriteSheet = bitmap
      control.loadedMinute = minuteIndex
      control.drawRoundedTile(positionInSeconds)

      Logger.info(name, "Sent $name request.")
    }
  }
}
