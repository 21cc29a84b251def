/*
 * Reports a downward drag on a RelativeLayout through onSwipeDownEvent: a down touch records the
 * start row, and the first move below it fires the callback once.
 */
package br.tv.horizonte.combate.vod.android.ui.operatorbrand

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

class SwipeRelativeLayout : RelativeLayout {
    var onSwipeDownEvent: (() -> Unit)? = null
    /**
     * Float.MIN_VALUE marks that no gesture start is known; a move in that state adopts its own
     * position as the start.
     */
    private var lastPosition: Float = Float.MIN_VALUE

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Being clickable makes the layout keep receiving the move events of a gesture that begins
        // on it.
        this.setClickable(true)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastPosition = event.rawY
                }
                MotionEvent.ACTION_UP -> {
                    lastPosition = Float.MIN_VALUE
                }
                MotionEvent.ACTION_MOVE -> {
                    if (lastPosition != Float.MIN_VALUE) {
                        if ((event.rawY - lastPosition) > 0) {
                            onSwipeDownEvent?.invoke()
                            // Holds the gesture as already handled until the next down or up event.
                            lastPosition = Float.MAX_VALUE
                            return true
                        }
                    } else
                        lastPosition = event.rawY
                }
            }
        }
        return super.onTouchEvent(event)
    }

}
