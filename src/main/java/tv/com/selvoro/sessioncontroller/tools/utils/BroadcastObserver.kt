/*
 * Callback that ProxyBroadcastReceiver invokes, plus the intent keys; it reads ACTION and the
 * RESULT and ERROR extras.
 */
package tv.com.selvoro.sessioncontroller.tools.utils

interface BroadcastObserver {

    companion object {
        const val FILTER = "FINISH_PROCESSING"
        const val ACTION = "BROADCAST_ACTION"
        const val RESULT = "BROADCAST_RESULT"
        const val ERROR = "BROADCAST_ERROR"
    }

    fun onReceive(receiver: ProxyBroadcastReceiver, result: String ,error: Throwable?)
}
