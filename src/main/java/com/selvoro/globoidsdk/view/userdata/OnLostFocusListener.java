/*
 * Adapts focus changes so that subclasses implement only onLostFocus, which runs each time the
 * view loses focus.
 */
package com.selvoro.globoidsdk.view.userdata;

import android.view.View;

abstract class OnLostFocusListener implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if (!hasFocus) {
            onLostFocus();
        }
    }

    public abstract void onLostFocus();

}
