/*
 * Contract for a stored-credentials backend that loads credentials through a callback, saves an
 * email and password, and consumes activity results.
 */
package com.selvoro.globoidsdk.service;

import android.content.Intent;

public interface RemoteCredentials {
    void load(SmartLockRemoteCredentials.ResponseCallback callback);

    void save(String email, String password);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
