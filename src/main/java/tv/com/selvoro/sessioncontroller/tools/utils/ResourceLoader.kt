/*
 * Single access point for string and color resources that delegates to an installed
 * ResourceReaderProtocol. setup must run first, or string and color throw
 * UninitializedPropertyAccessException.
 */
package tv.com.selvoro.sessioncontroller.tools.utils

import android.content.Context
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.StringRes

object ResourceLoader {

    private lateinit var resourceReader: ResourceReaderProtocol

    /**
     * A later setup call replaces the current reader.
     */
    fun setup(resourceReader: ResourceReaderProtocol) {
        this.resourceReader = resourceReader
    }

    fun setup(context: Context) {
        val readerContext = context.applicationContext
        setup(ContextResourceReader(readerContext))
    }

    fun string(@StringRes id: Int): String {
        return resourceReader.string(id)
    }

    @ColorInt
    fun color(@ColorRes id: Int): Int {
        return resourceReader.color(id)
    }
}
