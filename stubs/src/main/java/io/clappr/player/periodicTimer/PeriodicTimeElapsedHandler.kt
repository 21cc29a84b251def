// Stand-in for Clappr (io.clappr.player): a repeating timer on the main looper. start() runs the function
// every `interval` ms (the first run one interval after start; starting again restarts the count);
// cancel() stops it, also from inside the function.
package io.clappr.player.periodicTimer

import android.os.Handler
import android.os.Looper

class PeriodicTimeElapsedHandler(private val interval: Long, private val function: () -> Unit) {

    private val handler = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            handler.postDelayed(this, interval)
            function()
        }
    }

    fun start() {
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, interval)
    }

    fun cancel() {
        handler.removeCallbacks(tick)
    }
}
