/*
 * Resource lookup by id, letting ResourceLoader use ContextResourceReader or another
 * implementation.
 */
package tv.com.selvoro.sessioncontroller.tools.utils

import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.StringRes

interface ResourceReaderProtocol {
    fun string(@StringRes id: Int) : String
    @ColorInt
    fun color(@ColorRes id: Int) : Int
}
