/*
 * Sets a view's visibility to VISIBLE.
 */
package com.selvoro.video.player.extensions

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}
