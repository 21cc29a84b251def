/*
 * Reports that logout finished, or the exception that stopped it.
 */
package com.selvoro.globoidsdk;

public interface GloboLogoutCallback {

    void onLoggedOut();

    void onFailure(Exception exception);
}
