/*
 * Wraps each authenticator answer in a future that is already finished, holding either the
 * returned bundle or the thrown exception. A new GloboAccountAuthenticator is built for every
 * call. The activity, callback and handler arguments are ignored, so callers get results only
 * through getResult. AccountManager calls other than these two keep ShadowAccountManager's
 * behaviour.
 */
package com.selvoro.globoidsdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.selvoro.globoidsdk.account.GloboAccountAuthenticator;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * The device's account framework for the tests: Robolectric's AccountManager answers addAccount and
 * confirmCredentials itself; here they go to the authenticator that the manifest's GloboAuthService
 * serves for the SDK's account type, as on a device.
 */
@Implements(AccountManager.class)
public class DeviceAccounts extends ShadowAccountManager {

    @Implementation
    protected AccountManagerFuture<Bundle> addAccount(final String type, final String tokenType, final String[] features,
            final Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        // No response object is passed to the authenticator, so only the bundle it returns reaches
        // the caller.
        return run(() -> authenticator().addAccount(null, type, tokenType, features, options));
    }

    @Implementation
    protected AccountManagerFuture<Bundle> confirmCredentials(final Account account, final Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return run(() -> authenticator().confirmCredentials(null, account, options));
    }

    private static GloboAccountAuthenticator authenticator() {
        return new GloboAccountAuthenticator(RuntimeEnvironment.getApplication());
    }

    /**
     * The work runs at once on the calling thread, and its outcome is copied into final locals
     * that the anonymous future reads later.
     */
    private static AccountManagerFuture<Bundle> run(Callable<Bundle> work) {
        Bundle result;
        Exception error;
        try {
            result = work.call();
            error = null;
        } catch (Exception e) {
            result = null;
            error = e;
        }
        final Bundle done = result;
        final Exception failure = error;
        // The future is complete from the start: cancel always fails, and getResult never blocks.
        // getResult rethrows a captured exception wrapped in AuthenticatorException. The timed
        // variant ignores its timeout.
        return new AccountManagerFuture<Bundle>() {
            @Override
            public boolean cancel(boolean mayInterrupt) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public Bundle getResult() throws AuthenticatorException {
                if (failure != null) {
                    throw new AuthenticatorException(failure);
                }
                return done;
            }

            @Override
            public Bundle getResult(long timeout, TimeUnit unit) throws AuthenticatorException {
                return getResult();
            }
        };
    }
}
