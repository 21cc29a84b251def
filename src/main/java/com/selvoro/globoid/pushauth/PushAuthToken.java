/*
 * Static entry point for the push-based auth token flow. initialize builds one
 * PushAuthTokenService around a main-looper Handler, a SharedPrefsPushAuthTokenStorage and the
 * class-wide PushAuthTokenAPI, and later calls delegate to that service. The device token is held
 * here, fed by the FCM listener, and passed along on each fetch. fetchAuthToken and
 * setEventWatcher dereference the service directly, so initialize must run first; the reset, set
 * and read methods instead return quietly while it is null.
 */
package com.selvoro.globoid.pushauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class PushAuthToken {

    private final static String TAG = PushAuthToken.class.getSimpleName();

    private final static int ATTEMPTS_TO_RECEIVE_TOKEN = 3;
    private final static int DEFAULT_TIMEOUT_IN_SECS = 3;

    private static String gcmSenderID;
    private static String deviceToken;
    private static PushAuthTokenService service;
    /**
     * Created at class load, before initialize, so useEnvironment can pick the backend early; the
     * same instance is handed to the service, so later environment changes still apply to its
     * requests.
     */
    private static PushAuthTokenAPI api = new PushAuthTokenAPI();

    @Deprecated
    public static void initialize(Context context, String senderID) throws GooglePlayServicesNotAvailableException {
        // Only stored here; the rest of initialization ignores the sender ID.
        gcmSenderID = senderID;
        initialize(context);
    }

    public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
        // A user-resolvable Play Services error counts as available, so this throws for results
        // that are neither success nor resolvable, and also when the check itself fails.
        if(!isPlayServicesAvailable(context))
            throw new GooglePlayServicesNotAvailableException(0);

        // Timeout retries are posted to this main-looper Handler, so the retry runnables run on
        // the main thread.
        final Handler timeoutHandler = new Handler(Looper.getMainLooper());
        PushAuthTokenStorage pushTokenStorage = new SharedPrefsPushAuthTokenStorage();

        // Each call replaces the service, dropping any watcher or callback set on the previous
        // one.
        service = new PushAuthTokenService(timeoutHandler, pushTokenStorage, api, DEFAULT_TIMEOUT_IN_SECS, ATTEMPTS_TO_RECEIVE_TOKEN);
    }

    public static void useEnvironment(String environment) {
        // Environment.valueOf rejects unknown or differently cased names; the exception is only
        // printed and the current environment stays in place.
        try {
            api.setEnvironment(environment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setEventWatcher(PushAuthToken.EventWatcher eventWatcher) {
        service.setEventWatcher(eventWatcher);
    }

    public static void fetchAuthToken(@NonNull final Context context, @NonNull String appId, @NonNull final Callback authTokenCallback) {
        // Passes whatever device token is held now; if FCM has not delivered one yet, the request
        // fails through the callback with an IllegalStateException.
        service.fetchAuthToken(context, deviceToken, appId, authTokenCallback);
    }

    public static void resetAuthToken(Context context) {
        if(service == null)
            return;

        service.resetAuthToken(context);
    }

    public static String getEnvironment() {
        return api.getEnvironment().toString();
    }

    public static void setAPIAuthenticationToken(Context context, String authToken) {
        if(PushAuthToken.service == null)
            return;

        service.setAPIAuthenticationToken(context, authToken);
    }

    public static boolean hasAuthToken(@NonNull Context context) {
        return service != null && service.hasAuthToken(context);
    }

    public static String getAuthToken(@NonNull Context context) {
        // Empty string, not null, before initialize.
        if(PushAuthToken.service == null)
            return "";

        return service.getAuthToken(context);
    }

    public static boolean hasDeviceToken() {
        return !TextUtils.isEmpty(deviceToken);
    }

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static void setDeviceToken(String token) {
        PushAuthToken.deviceToken = token;
    }

    @Deprecated
    static String getGCMSenderID() {
        return gcmSenderID;
    }

    private static boolean isPlayServicesAvailable(Context context) {
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            final int result = googleAPI.isGooglePlayServicesAvailable(context);
            return result == ConnectionResult.SUCCESS || googleAPI.isUserResolvableError(result);
        } catch(Exception e) {
            Log.d(TAG, "Error to check playservices");
        }
        return false;
    }

    public interface Callback extends PushAuthTokenService.Callback {}

    public interface EventWatcher extends PushAuthTokenService.EventWatcher {}
}
