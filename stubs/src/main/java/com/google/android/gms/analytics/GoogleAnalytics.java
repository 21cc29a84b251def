/* Stand-in for Google Analytics v4 (com.google.android.gms.analytics): the app's analytics instance, initialized once
 * made with a context. Its trackers share one client id and keep the hits sent to them; nothing is sent anywhere. */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.UUID;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final String clientId = UUID.randomUUID().toString();

    private int dispatchPeriod = 1800;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("GoogleAnalytics needs a context");
        }
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public boolean isInitialized() {
        return true;
    }

    /** A new tracker for a property (UA-…), carrying its id (&tid) and the client id (&cid) on every hit. */
    /** Seconds between dispatches of the kept hits (nothing is sent). */
    public void setLocalDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, clientId);
    }
}
