/*
 * Makes an EditText call a handler at most once, whether the keyboard's done action or an Enter
 * key press comes first. Both listeners share one dispatcher, whose Ref.ObjectRef holds the
 * handler and is set to null after the first dispatch, so any later trigger finds nothing to run.
 * Each listener returns true for the event it handles, consuming it, and false otherwise.
 */
package tv.com.selvoro.sessioncontroller.tools.utils

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import kotlin.jvm.internal.Ref

fun EditText.setDoneButtonEventListener(eventHandler: () -> Unit) {
    val closure : (() -> Unit)? = eventHandler

    // Runs the handler only once; later "done" events are ignored.
    class DoneEventDispatcher(private val closure: Ref.ObjectRef<(() -> Unit)?>) {
        fun dispatch() {
            // If the handler throws, the next line is skipped, so the reference stays set and a
            // later event tries again.
            this.closure.element?.invoke()
            this.closure.element = null
        }
    }

    val dispatcher = DoneEventDispatcher(Ref.ObjectRef<(() -> Unit)?>().also { it.element = closure })

    // This replaces any editor action listener already set on the view.
    this.setOnEditorActionListener(object : TextView.OnEditorActionListener { override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            dispatcher.dispatch()
            return true
        }
        return false
    }})

    this.setOnKeyListener(object : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            // Only the key-down half is matched, so one Enter press dispatches once.
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                dispatcher.dispatch()
                return true
            }
            return false
        }
    })
}
