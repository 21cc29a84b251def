/*
 * Carries a login response's user message and extends Throwable directly, so callers must declare
 * or catch it.
 */
package com.selvoro.globoidsdk.exception;

import com.selvoro.globoidsdk.model.LoginResponse;

public class GloboIDAuthResponseFormException extends Throwable {

    public GloboIDAuthResponseFormException(LoginResponse response) {
        super(response.getUserMessage());
    }

}
