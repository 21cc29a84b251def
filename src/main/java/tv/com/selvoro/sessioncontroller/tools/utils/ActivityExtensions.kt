package tv.com.selvoro.sessioncontroller.tools.utils

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.view.inputmethod.InputMethodManager

/**
 * Does nothing when no view has focus, because a window token is needed to hide the keyboard.
 */
fun Activity.hideKeyboard() {
    val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    this.currentFocus?.let { view -> inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS) }
}

/**
 * The handler fires at most once, because ProxyBroadcastReceiver drops all observers after it
 * dispatches, and never once the activity is destroyed (a rotation, say), which releases it.
 */
fun FragmentActivity.listenToFinishResult(eventHandler: (String, Throwable?) -> Unit) {
    val observer = object : BroadcastObserver {
        override fun onReceive(receiver: ProxyBroadcastReceiver, result: String, error: Throwable?) {
            eventHandler(result, error)
        }
    }
    ProxyBroadcastReceiver.addObserver(observer)
    lifecycle.addObserver(object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun release() = ProxyBroadcastReceiver.removeObserver(observer)
    })
}
