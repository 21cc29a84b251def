/*
 * Stores one API auth token string under key "token" in the "api-auth-token" preferences, reached
 * through the application context on each call. A null context makes reads return null and writes
 * do nothing.
 */
package com.selvoro.globoid.pushauth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

class SharedPrefsPushAuthTokenStorage
implements PushAuthTokenStorage {
    private static final String SHAREDPREF_API_AUTH = "api-auth-token";
    private static final String SHAREDPREF_API_AUTH_TOKEN_KEY = "token";

    SharedPrefsPushAuthTokenStorage() {
    }

    @Override
    public String getAuthToken(Context context) {
        if (context == null) {
            return null;
        }
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(SHAREDPREF_API_AUTH, 0);
        return sharedPreferences.getString(SHAREDPREF_API_AUTH_TOKEN_KEY, null);
    }

    @SuppressLint({"ApplySharedPref"})
    @Override
    public void resetAuthToken(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(SHAREDPREF_API_AUTH, 0).edit();
        // Putting null removes the key, and commit() writes synchronously, so the token is gone
        // from disk before this returns.
        editor.putString(SHAREDPREF_API_AUTH_TOKEN_KEY, null).commit();
    }

    @Override
    public void setAuthToken(Context context, String string) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(SHAREDPREF_API_AUTH, 0).edit();
        // apply() updates memory at once but writes to disk in the background.
        editor.putString(SHAREDPREF_API_AUTH_TOKEN_KEY, string).apply();
    }
}
