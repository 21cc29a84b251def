/*
 * Reads strings and colors through a weakly held application context, returning the text "null" or
 * color 0 once it is gone.
 */
package tv.com.selvoro.sessioncontroller.tools.utils

import android.content.Context
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat

import java.lang.ref.WeakReference

class ContextResourceReader(context: Context) : ResourceReaderProtocol {
    /**
     * The application context is stored instead of the given context, so no activity is kept.
     */
    private val context : WeakReference<Context> = WeakReference(context.applicationContext)

    override fun string(id: Int): String {
        return context.get()?.getString(id) ?: "null"
    }

    @ColorInt
    override fun color(id: Int): Int {
        return context.get()?.let { ContextCompat.getColor(it, id) } ?: 0
    }
}
