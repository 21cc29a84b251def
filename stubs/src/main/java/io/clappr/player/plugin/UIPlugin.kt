// Stand-in for Clappr (io.clappr.player): a plugin with a view. show()/hide() set `visibility`, which shows or
// hides the view (GONE); render() is called once its view is in the player's layout.
package io.clappr.player.plugin

import android.view.View
import android.view.ViewGroup

open class UIPlugin : Plugin() {

    enum class Visibility { VISIBLE, HIDDEN }

    open val view: View?
        get() = null

    open var visibility: Visibility = Visibility.VISIBLE
        set(value) {
            field = value
            view?.visibility = if (value == Visibility.VISIBLE) View.VISIBLE else View.GONE
        }

    open fun render() {}

    open fun show() {
        visibility = Visibility.VISIBLE
    }

    open fun hide() {
        visibility = Visibility.HIDDEN
    }

    override fun destroy() {
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        super.destroy()
    }
}
