/*
 * Top-level shortcuts that forward to ResourceLoader, compiled into a Java class named
 * ResourceLoaderKt.
 */
@file:JvmName("ResourceLoaderKt")

package tv.com.selvoro.sessioncontroller.tools.utils

import android.support.annotation.ColorRes
import android.support.annotation.StringRes

fun color(@ColorRes id: Int) : Int {
    return ResourceLoader.color(id)
}

fun string(@StringRes id: Int) : String {
    return ResourceLoader.string(id)
}
