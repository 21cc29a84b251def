package com.selvoro.video.player.util

import android.view.View
import android.view.ViewGroup

/** Takes the view out of the layout it is in, so it can be added to another. */
fun View.prepareView() {
    (parent as? ViewGroup)?.removeView(this)
}
