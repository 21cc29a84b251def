/*
 * Unchecked exception built from a login response; its message is the response's user message, and
 * its id is kept for package-level access.
 */
package com.selvoro.globoidsdk.exception;

import com.selvoro.globoidsdk.model.LoginResponse;

public class GloboIDAuthResponseException extends RuntimeException {

    private String id;

    public GloboIDAuthResponseException(LoginResponse response) {
        super(response.getUserMessage());
        id = response.getId();
    }

    String getId() { return id; }
}
