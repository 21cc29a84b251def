/*
 * Decides when the brand overlay leaves: with no URL it removes the fragment at once, after a
 * failed load it animates out, and after a loaded image it starts a one-shot Timer that dismisses
 * 3000 ms later unless stopTimer cancels it first.
 */
package br.tv.horizonte.combate.vod.android.ui.operatorbrand

import java.util.Timer
import java.util.TimerTask

class OperatorBrandInteractor(internal val fragment: OperatorBrandFragment) {

    private val timeToDismiss: Long = 3000
    var brandImageUrl: String? = null
    private var timer: Timer? = null

    fun loadDataToDisplay() { loadBrandImage() }

    fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    fun onImageLoadFailed() { fragment.dismiss(true) }

    fun onImageLoaded() {
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                fragment.activity?.runOnUiThread {
                    fragment.dismiss(true)
                }
            }

        }, timeToDismiss)
    }

    private fun loadBrandImage() {
        if (brandImageUrl != null) {
            fragment.loadBrandImage(this.brandImageUrl!!)
        } else {
            fragment.dismiss(false)
        }
    }
}
