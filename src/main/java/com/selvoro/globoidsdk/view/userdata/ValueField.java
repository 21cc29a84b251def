package com.selvoro.globoidsdk.view.userdata;

/**
 * Input field that yields a typed value, which can be checked and validated.
 */
interface ValueField<T> {

    T getValue();

    boolean isValid();

    void validate();

}
