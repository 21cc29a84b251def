/*
 * Abstracts where the service keeps the auth token: read it, store it and clear it.
 */
package com.selvoro.globoid.pushauth;

import android.content.Context;

interface PushAuthTokenStorage {
    String getAuthToken(Context context);
    void setAuthToken(Context context, String token);
    void resetAuthToken(Context context);
}
