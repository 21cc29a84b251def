package com.selvoro.globoidsdk.view.userdata;

import android.text.TextWatcher;

/**
 * TextWatcher for those that only care about the text after a change.
 */
abstract class AfterTextChangeWatcher implements TextWatcher {

    /**
     * Left empty so subclasses need implement only afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
