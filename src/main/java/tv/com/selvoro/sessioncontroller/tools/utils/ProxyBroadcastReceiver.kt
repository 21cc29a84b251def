/*
 * Holds one process-wide list of observers and passes a finish result to them. sendBroadcast reads
 * the result and error extras from the intent and acts only when its action is ACTION. It then
 * notifies each observer once and clears the list, so an observer must be added again to hear the
 * next broadcast.
 */
package tv.com.selvoro.sessioncontroller.tools.utils

import android.content.Context
import android.content.Intent

object ProxyBroadcastReceiver {

    private val observers = mutableListOf<BroadcastObserver>()

    fun sendBroadcast(context: Context?, intent: Intent?) {

        val action = intent?.action
        // A missing extra or null intent yields an empty result.
        val result = intent?.extras?.getString(BroadcastObserver.RESULT) ?: ""
        // The safe cast gives null when the extra is absent or not a Throwable.
        val error = intent?.extras?.getSerializable(BroadcastObserver.ERROR) as? Throwable

        when (action) {
            BroadcastObserver.ACTION -> {
                // Iterating a snapshot lets observers add or remove during their callback without
                // disturbing the loop.
                val current = observers.toList()
                observers.clear()
                current.forEach { observer ->
                    observer.onReceive(ProxyBroadcastReceiver, result, error)
                }
            }
        }
    }

    fun addObserver(observer: BroadcastObserver) {
        // Duplicates, compared by equals, are ignored.
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    fun removeObserver(observer: BroadcastObserver) {
        if (observers.contains(observer)) {
            observers.remove(observer)
        }
    }
}
