/*
 * Drives one fetch of a push-delivered auth token: a stored token is reused if present, otherwise
 * the API is asked to push one and the request is resent on a timer until a valid token arrives or
 * the attempts run out. The token reaches setAPIAuthenticationToken from outside, which stores it,
 * cancels the pending timer and completes the callback saved by the last fetch. currentAttempt,
 * the saved callback and the Handler's queue are shared by the fetch, the timer runnables and that
 * entry point, and the watcher hears of each request, reuse, arrival and final timeout.
 */
package com.selvoro.globoid.pushauth;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

public class PushAuthTokenService {

    public static final String TAG = PushAuthTokenService.class.getSimpleName();
    /**
     * matches() needs the whole string to be "GLB-" plus one or more word characters, dots or
     * hyphens: "GLB-a1.b-c" passes, while "GLB-" and "xGLB-a" do not.
     */
    private static final Pattern AUTH_TOKEN_PATTERN = Pattern.compile("GLB-(?:\\w|\\.|-)+");

    interface Callback {
        void onComplete(String token);
        void onFailure(Exception e);
    }

    interface EventWatcher {
        void onReceivedNew(int numAttempt, int totalAttempts);
        void onRequestNewAuthToken(int numAttempt, int maxAttempts);
        void onReuseAuthToken();
        void onFailure();
    }

    private final PushAuthTokenStorage storage;
    private final PushAuthTokenAPI api;

    /**
     * Counts requests in the current fetch; reset by fetchAuthToken and read by the timer and by
     * setAPIAuthenticationToken for the watcher.
     */
    private int currentAttempt = 0;
    private final int maxAttemptsToReceiveToken;
    private final long timeout;
    private final Handler timeoutHandler;

    /**
     * The dummies let a push that arrives before any fetch, or a fetch with a null callback, run
     * without null checks.
     */
    private PushAuthTokenService.Callback callback = new DummyCallback();
    private PushAuthTokenService.EventWatcher events = new DummyEventWatcher();

    public PushAuthTokenService(Handler timeoutHandler, PushAuthTokenStorage storage, PushAuthTokenAPI api, long timeout, int maxAttemptsToReceiveToken) {
        this.timeoutHandler = timeoutHandler;

        this.storage = storage;
        this.api = api;

        this.timeout = timeout;
        this.maxAttemptsToReceiveToken = maxAttemptsToReceiveToken;
    }

    public static boolean isValidAuthToken(String authToken) {
        return !TextUtils.isEmpty(authToken) && AUTH_TOKEN_PATTERN.matcher(authToken).matches();
    }

    public void setEventWatcher(PushAuthTokenService.EventWatcher eventWatcher) {
        // Null is ignored, keeping the previous watcher.
        if(eventWatcher != null)
            this.events = eventWatcher;
    }

    public void fetchAuthToken(final Context context, final String deviceToken, final String appId, final PushAuthTokenService.Callback callback) {
        String authToken = getAuthToken(context);
        // Any non-empty stored token is reused without checking it against the pattern.
        if(!TextUtils.isEmpty(authToken)) {
            events.onReuseAuthToken();
            (callback != null ? callback : this.callback).onComplete(authToken);
            return;
        }

        currentAttempt = 0;
        // Saved so the later push, arriving in setAPIAuthenticationToken, can complete it; a null
        // argument keeps the previous callback.
        if(callback != null) this.callback = callback;
        try {
            requestAndWaitForAuthToken(deviceToken, appId, this.callback);
        } catch (Exception e) {
            // Only synchronous throws land here; asynchronous failures come through the API
            // callback or the timer.
            this.callback.onFailure(e);
        }
    }

    public boolean hasAuthToken(Context context) {
        String authToken = storage.getAuthToken(context);
        return authToken != null && !authToken.isEmpty();
    }

    public String getAuthToken(Context context) {
        return storage.getAuthToken(context);
    }

    public void resetAuthToken(Context context) {
        storage.resetAuthToken(context);
    }

    public void setAPIAuthenticationToken(Context context, String authToken) {
        // Null, empty or non-matching values are logged and dropped, leaving the timer running so
        // a retry still follows.
        if(!isValidAuthToken(authToken)) {
            Log.d(TAG, "Push auth token <" + authToken + "> is invalid!");
            return;
        }
        storage.setAuthToken(context, authToken);

        // currentAttempt still holds the number of the attempt that was pending when the token
        // arrived.
        events.onReceivedNew(currentAttempt, maxAttemptsToReceiveToken);

        // Cancels every pending timeout posted through this Handler, which stops further retries
        // for this fetch.
        timeoutHandler.removeCallbacksAndMessages(null);
        // Uses the saved callback, which is the DummyCallback if no fetch has saved one.
        callback.onComplete(authToken);
    }

    private void requestAndWaitForAuthToken(final String deviceToken, final String appId, final PushAuthTokenService.Callback callback) throws TimeoutException, IOException {
        // Incremented before the timer is posted so the runnable sees this attempt's number.
        currentAttempt++;

        // timeout is in seconds; the default of 3 becomes 3000 ms.
        long timeoutInMilis = TimeUnit.SECONDS.toMillis(timeout);
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With 3 attempts and 3 s, requests go out at 0, 3, 6 and 9 s, because at 9 s the
                // counter is 3 and not yet above the limit; at 12 s it is 4 and the fetch fails
                // with a TimeoutException.
                if(currentAttempt > maxAttemptsToReceiveToken) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                    events.onFailure();
                    callback.onFailure(new TimeoutException());
                } else {
                    try {
                        requestAndWaitForAuthToken(deviceToken, appId, callback);
                    } catch (TimeoutException | IOException e) {
                        timeoutHandler.removeCallbacksAndMessages(null);
                        callback.onFailure(e);
                    }
                }
            }
        }, timeoutInMilis);

        events.onRequestNewAuthToken(currentAttempt, maxAttemptsToReceiveToken);
        // Only failures come back here; an API failure cancels the timer so no retry follows it.
        api.requestToken(appId, deviceToken, new PushAuthTokenAPI.Callback() {
            @Override
            public void onFailure(Exception e) {
                timeoutHandler.removeCallbacksAndMessages(null);
                callback.onFailure(e);
            }
        });
    }

    private class DummyCallback implements PushAuthTokenService.Callback {
        @Override
        public void onComplete(String token) {}

        @Override
        public void onFailure(Exception e) {}
    }

    private class DummyEventWatcher implements PushAuthTokenService.EventWatcher {
        @Override
        public void onReceivedNew(int numAttempt, int totalAttempts) {}

        @Override
        public void onRequestNewAuthToken(int numAttempt, int totalAttempts) {}

        @Override
        public void onReuseAuthToken() {}

        @Override
        public void onFailure() {}
    }
}
