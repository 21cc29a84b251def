/*
 * Read-only input for views that install it. TYPE_NULL asks the input method for no text editing,
 * and every key callback returns true to mark the event as handled, so no key edits the text.
 */
package com.selvoro.globoidsdk.view.userdata;

import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

/**
 * Swallows every key, so a field is only set by code (e.g. the birthdate's date picker).
 */
class IgnoreKeyListener implements KeyListener {

    @Override
    public int getInputType() {
        // With TYPE_NULL the soft keyboard offers no text input for the field.
        return InputType.TYPE_NULL;
    }

    @Override
    public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onKeyOther(View view, Editable text, KeyEvent event) {
        return true;
    }

    @Override
    public void clearMetaKeyState(View view, Editable content, int states) {
    }
}
