/*
 * Abstracts posting a callback to run after a delay in milliseconds, plus a reset operation.
 */
package com.selvoro.globoid.crossauth

interface TimeHandler {
    fun postDelayed(callback: () -> Unit, timeMillis: Long)
    fun reset()
}
