package com.selvoro.globoid.crossauth

import android.os.Handler
import android.os.HandlerThread

/**
 * Class that implements TimeHandler for android devices.
 * @propety handlerThread the thread used to create the handler.
 * @propety handler the handler used to schedule callbacks.
 * */
class AndroidTimeHanlder() : TimeHandler {
    /**
     * Each instance owns one thread, and callbacks run on it rather than on the caller.
     */
    private val handlerThread = HandlerThread(this.javaClass.canonicalName)
    private val handler: Handler

    init {
        // The thread must be started before its looper exists.
        handlerThread.start()
        handler = Handler(handlerThread.looper)
    }

    /**
     * Schedules callback to be run at later time.
     * @property callback the callback to be scheduled
     * @property timeMillis the delay in milliseconds to start the execution of the callback.
     */
    override fun postDelayed(callback: () -> Unit, timeMillis: Long) {
        handler.postDelayed(callback, timeMillis)
    }

    /**
     * Cancels the execution of all callbacks scheduled to run.
     * */
    override fun reset() {
        // A null token removes every pending callback and message.
        handler.removeCallbacksAndMessages(null)
    }
}
