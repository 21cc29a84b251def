/*
 * Android Service that creates a GloboAccountAuthenticator and returns its binder to clients that
 * bind, which is how AccountManager reaches the authenticator.
 */
package com.selvoro.globoidsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.selvoro.globoidsdk.account.GloboAccountAuthenticator;

public class GloboAuthService extends Service {
    private GloboAccountAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new GloboAccountAuthenticator(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
