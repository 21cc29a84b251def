package com.selvoro.globoid.crossauth

import kotlin.jvm.KotlinReflectionNotSupportedError

/**
 * Class that implements TimeHandler running callbacks on the calling thread after blocking it.
 * */
class BlockingTimeHandler : TimeHandler {

    /**
     * Blocks the calling thread for the given delay and then runs the callback.
     * @property callback the callback to be run.
     * @property timeMillis the delay in milliseconds to start the execution of the callback.
     */
    override fun postDelayed(callback: () -> Unit, timeMillis: Long) {
        // The caller is blocked for the whole delay, and the callback then runs on that same
        // thread.
        Thread.sleep(timeMillis)
        callback()
    }

    /**
     * Not supported; always throws.
     * */
    override fun reset() {
        // Nothing is ever pending here, and this always throws, so callers must not reset this
        // handler.
        throw KotlinReflectionNotSupportedError()
    }
}
