/*
 * Reads, adds and removes the SDK's user through the Android AccountManager, where the user is
 * kept serialized inside an account of type "com.selvoro.globoid", and it keeps the chosen account
 * name under SELECTED_ACCOUNT_KEY through SharedGloboIDInfoService. A lookup confirms credentials
 * for an account name and deserializes the user from the returned bundle. Adding and removing both
 * go through the authenticator's addAccount flow with an options bundle, then update the stored
 * name. Every AccountManager call blocks on future.getResult(), and IOException and
 * AuthenticatorException are rewrapped as OperationCanceledException so callers handle one checked
 * type.
 */
package com.selvoro.globoidsdk.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.selvoro.globoidsdk.account.GloboUserSerializer;
import com.selvoro.globoidsdk.model.GloboUser;

import java.io.IOException;

public class AccountManagerRepository {

    private static final String TAG = "AccountManagerRepo";

    /**
     * Holds the last used account name: set after a successful lookup or add, and set to null on
     * remove.
     */
    static final String SELECTED_ACCOUNT_KEY = "account_name";

    public interface OnGloboUserCallback {
        void onComplete(GloboUser user);
    }

    /**
     * Tries the first account of type "com.selvoro.globoid" first; only when that yields no user
     * does it fall back to the stored account name. The callback may receive null.
     */
    public void getGloboUserByName(final Context context,
                                   final AccountManagerRepository.OnGloboUserCallback callback)
            throws OperationCanceledException {
        // Throws IllegalArgumentException for a null context before any lookup is tried.
        String accountName = getLoggedAccountName(context);
        // Unlike the fallback below, an OperationCanceledException from this lookup propagates to
        // the caller instead of producing a null user.
        GloboUser user = getGloboUserByName(context, accountName);

        if (user != null) {
            // current user found
            SharedGloboIDInfoService.set(context, SELECTED_ACCOUNT_KEY, accountName);
            callback.onComplete(user);
            return;
        }

        SharedGloboIDInfoService.get(context, SELECTED_ACCOUNT_KEY,
                new SharedGloboIDInfoService.OnValueFoundCallback() {
                    @Override
                    public void onResult(String value) {
                        GloboUser user = null;

                        try {
                            // A cancelled or failed confirmation is only printed, and the callback
                            // then receives null.
                            user = getGloboUserByName(context, value);
                        } catch (OperationCanceledException e) {
                            e.printStackTrace();
                        }

                        callback.onComplete(user);
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.w(TAG, e.getMessage());
                        callback.onComplete(null);
                    }
                });
    }

    /**
     * With several accounts of the type only index 0 is used; with none the result is null and the
     * caller goes to the fallback.
     */
    private String getLoggedAccountName(Context applicationContext) {
        if (applicationContext == null) {
            throw new IllegalArgumentException("Context can't be null");
        }

        AccountManager accountManager = AccountManager.get(applicationContext.getApplicationContext());
        Account[] accounts = accountManager.getAccountsByType("com.selvoro.globoid");

        if (accounts.length > 0) {
            return accounts[0].name;
        }

        return null;
    }

    /**
     * Returns null for a null or empty name or a null future; otherwise blocks until
     * confirmCredentials finishes and deserializes the user from the "account_auth_token" string
     * of the result bundle.
     */
    @Nullable
    private GloboUser getGloboUserByName(Context context, String accountName)
            throws OperationCanceledException {
        if (TextUtils.isEmpty(accountName)) {
            return null;
        }

        AccountManagerFuture<Bundle> future = AccountManager.get(context).confirmCredentials(
                new Account(accountName, "com.selvoro.globoid"),
                null,
                null,
                null,
                null
        );

        if (future == null) {
            return null;
        }

        Bundle result;

        try {
            result = future.getResult();
        } catch (IOException | AuthenticatorException e) {
            throw new OperationCanceledException(e);
        }

        String fallbackSerializedGloboUser = result.getString("account_auth_token");
        return GloboUserSerializer.deserialize(fallbackSerializedGloboUser);
    }

    void removeGloboUser(@NonNull Activity activity) throws OperationCanceledException {
        AccountManager am = AccountManager.get(activity);
        AccountManagerFuture<Bundle> future;
        Bundle options = new Bundle();
        // Removal is requested through addAccount with this flag in the options, leaving the
        // authenticator to act on it.
        options.putBoolean("account_delete", true);

        try {
            future = am.addAccount(
                    "com.selvoro.globoid",
                    "com.selvoro.globoid",
                    null,
                    options,
                    activity,
                    null,
                    null
            );
            // The stored name is cleared only when this returns without an exception.
            future.getResult();
        } catch (IOException | AuthenticatorException e) {
            throw new OperationCanceledException(e);
        }


        // With the name cleared, the fallback in getGloboUserByName has nothing left to look up.
        SharedGloboIDInfoService.set(activity, SELECTED_ACCOUNT_KEY, null);
    }

    void addGloboUser(@NonNull Activity activity, GloboUser user) throws OperationCanceledException {
        if (user == null) {
            // A null user is rejected with the same checked exception as account failures, before
            // AccountManager is called.
            throw new OperationCanceledException("User can not be null");
        }

        AccountManager accountManager = AccountManager.get(activity);
        AccountManagerFuture<Bundle> future;
        Bundle options;

        options = new Bundle();
        // The user reaches the authenticator as a serialized string inside the options bundle.
        options.putString("account_serialized_user", GloboUserSerializer.serialize(user));

        future = accountManager.addAccount(
                "com.selvoro.globoid",
                "com.selvoro.globoid",
                null,
                options,
                activity,
                null,
                null
        );

        try {
            future.getResult();
        } catch (IOException | AuthenticatorException e) {
            throw new OperationCanceledException(e);
        }

        // Stored only after the authenticator finishes, so a failed add leaves the previous
        // selection in place.
        SharedGloboIDInfoService.set(activity, SELECTED_ACCOUNT_KEY, user.getName());
    }

}
