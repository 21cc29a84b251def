/*
 * Formats typed text to a mask in which '#' is a free slot and any other character is a literal
 * that gets inserted as the user types. beforeTextChanged records whether the edit removes text,
 * so deletions are left alone. isRunning blocks the re-entrant call that this watcher's own edits
 * trigger.
 */
package com.selvoro.globoidsdk.view.userdata;

import android.text.Editable;
import android.text.TextWatcher;

class MaskWatcher implements TextWatcher {

    private final String mask;
    private boolean isRunning;
    private boolean isDeleting;

    MaskWatcher(final String mask) {
        this.mask = mask;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        isDeleting = count > after;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isRunning || isDeleting) {
            return;
        }

        isRunning = true;

        final int length = s.length();

        if (length >= mask.length()) {
            s.delete(mask.length(), length);
        }

        if (length < mask.length()) {
            // Example with mask "(##) #########": typing 1 into empty text leaves length 1. The
            // slot mask[1] is '#', but mask[0] '(' is a literal, so "(" is inserted before the
            // digit to give "(1".
            if (mask.charAt(length) != '#') {
                s.append(mask.charAt(length));
            } else if (mask.charAt(length - 1) != '#') {
                s.insert(length - 1, mask, length - 1, length);
            }
        }

        isRunning = false;
    }

}
