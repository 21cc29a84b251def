/*
 * Receives the outcome of a login flow: the user, an exception, or cancellation.
 */
package com.selvoro.globoidsdk;

import com.selvoro.globoidsdk.model.GloboUser;

public interface GloboLoginCallback {

    void onCompleted(GloboUser user);

    void onFailure(Exception exception);

    void onCancel();
}
