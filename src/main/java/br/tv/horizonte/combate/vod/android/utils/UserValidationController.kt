/*
 * Tracks whether the signed-in user's product permission is being reloaded, and tells registered
 * listeners when that status changes. configure keeps the activity weakly and subscribes this
 * object to the process lifecycle, so the app coming to the foreground triggers
 * reloadUserPermission. A reload sets the flag true, and each of the three session callbacks sets
 * it back to false. Listeners are held weakly, so a collected listener simply stops being
 * notified.
 */
package br.tv.horizonte.combate.vod.android.utils

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ProcessLifecycleOwner
import java.lang.ref.WeakReference
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback
import tv.com.selvoro.sessioncontroller.mobile.MobileSessionController

/**
 * This controller is used to reload the user's permission to the product.
 */
object UserValidationController : LifecycleObserver, SessionControllerUserValidationCallback {
    private val sessionController = MobileSessionController()
    private var context: WeakReference<Activity>? = null
    private val listeners: MutableList<WeakReference<UserValidationControllerListener>> = mutableListOf()
    var isReloadingUserData = false
        private set

    fun configure(activity: Activity) {
        this.context = WeakReference(activity)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun addListener(listener: UserValidationControllerListener) {
        listeners.add(WeakReference(listener))
    }

    fun removeListener(listener: UserValidationControllerListener) {
        // Only the first matching entry is removed, so a listener added twice keeps one
        // registration.
        val index = listeners.withIndex().firstOrNull { it.value.get() == listener }?.index
        index?.let {
            listeners.removeAt(it)
        }
    }

    fun reloadUserPermission() {
        // Unauthenticated users get no reload and no status notification.
        if (!sessionController.isAuthenticated) return
        val context = context?.get()
        // If the activity has been collected, nothing happens and the flag keeps its value.
        if (context != null) {
            setIsReloading(true)
            sessionController.updatePermissionToProduct(context, this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onApplicationStart() {
        reloadUserPermission()
    }

    private fun setIsReloading(isReloading: Boolean) {
        this.isReloadingUserData = isReloading
        for (ref in listeners) {
            val listener = ref.get()
            // Entries whose listener was collected are skipped but stay in the list.
            listener?.userDataDidUpdateReloadingDataStatus(isReloading)
        }
    }

    override fun sessionControllerUserValidationDidFinish() {
        setIsReloading(false)
    }

    override fun sessionControllerUserSessionDidExpired() {
        setIsReloading(false)
    }

    override fun sessionControllerUserValidationDidFail(error: Throwable) {
        setIsReloading(false)
    }
}
