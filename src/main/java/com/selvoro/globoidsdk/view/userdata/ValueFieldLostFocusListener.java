/*
 * Runs a field's validate each time its view loses focus, so feedback appears as the user leaves
 * the field.
 */
package com.selvoro.globoidsdk.view.userdata;

class ValueFieldLostFocusListener extends OnLostFocusListener {

    private final ValueField field;

    ValueFieldLostFocusListener(final ValueField field) {
        this.field = field;
    }

    @Override
    public void onLostFocus() {
        field.validate();
    }

}
