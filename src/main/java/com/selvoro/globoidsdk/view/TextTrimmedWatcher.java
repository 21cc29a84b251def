package com.selvoro.globoidsdk.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Strips the white space that the user types or pastes around the text (passwords have none).
 */
class TextTrimmedWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String trimmed = text.trim();
        // Replacing the text fires afterTextChanged again, and this check ends that loop, since
        // the second pass finds the text already trimmed.
        if (!trimmed.equals(text)) {
            s.replace(0, s.length(), trimmed);
        }
    }
}
