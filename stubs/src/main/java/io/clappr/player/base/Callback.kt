// Stand-in for Clappr (io.clappr.player): an event handler; it gets the Bundle given to trigger (or null).
package io.clappr.player.base

import android.os.Bundle

interface Callback {
    fun invoke(bundle: Bundle?)

    companion object {
        inline fun wrap(crossinline handler: (Bundle?) -> Unit): Callback = object : Callback {
            override fun invoke(bundle: Bundle?) = handler(bundle)
        }
    }
}
