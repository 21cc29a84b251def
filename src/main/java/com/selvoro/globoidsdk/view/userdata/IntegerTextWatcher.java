/*
 * Drops a trailing non-digit from the edited text, then parses what remains and passes the int to
 * the subclass. If the value overflows int, the last character is removed instead.
 */
package com.selvoro.globoidsdk.view.userdata;

import android.text.Editable;

abstract class IntegerTextWatcher extends AfterTextChangeWatcher {

    @Override
    public void afterTextChanged(Editable s) {
        final int length = s.length();

        if (length == 0) {
            return;
        }

        removeNonNumber(s, length);

        final String value = s.toString();

        if (value.isEmpty()) {
            return;
        }

        try {
            afterTextChanged(Integer.valueOf(value));

        } catch (NumberFormatException exception) {
            // Parsing fails for a value such as 2147483648, which is past the int range, so the
            // keystroke that pushed it over is dropped.
            s.delete(length - 1, length);
        }
    }

    public abstract void afterTextChanged(final Integer value);

    private void removeNonNumber(Editable s, int length) {
        final int j = s.charAt(length - 1) - '0';

        if (j < 0 || j > 9) {
            s.delete(length - 1, length);
        }
    }

}
