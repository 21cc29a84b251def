/*
 * Contract for a repeating timer: set a tick callback, start it with an interval, stop it.
 */
package com.selvoro.horizonclient

interface EventsTicker {
    @Throws(AndroidEventsTicker.TickerAlreadyRunningException::class)
    fun start(intervalInMillis: Long)
    fun onTick(fn: () -> Unit)
    fun stop()
}
