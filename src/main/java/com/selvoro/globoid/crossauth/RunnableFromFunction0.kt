/*
 * Adapts a no-argument Kotlin lambda into a Runnable that calls it each time run is invoked.
 */
package com.selvoro.globoid.crossauth

internal class RunnableFromFunction0(private val function: () -> Unit) : Runnable {
    override fun run() {
        function()
    }
}
