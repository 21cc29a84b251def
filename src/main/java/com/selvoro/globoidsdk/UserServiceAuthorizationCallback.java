package com.selvoro.globoidsdk;

import com.selvoro.globoidsdk.exception.GloboIDException;

/**
 * Keeps a denied authorization (onNotAuthorized) apart from a check that failed (onFailure).
 */
public interface UserServiceAuthorizationCallback {

    void onAuthorized();

    void onNotAuthorized();

    void onFailure(GloboIDException exception);
}
