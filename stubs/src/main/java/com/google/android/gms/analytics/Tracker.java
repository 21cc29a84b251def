/* Stand-in for Google Analytics v4 (com.google.android.gms.analytics): a tracker that keeps its fields and, for each hit
 * sent, the hit's parameters over a copy of those fields. Nothing is sent anywhere. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId, String clientId) {
        fields.put("&tid", trackingId);
        fields.put("&cid", clientId);
    }

    public synchronized String get(String key) {
        return fields.get(key);
    }

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    /** The screen name sent with later hits (&cd). */
    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /**
     * This only stores the field; uncaught exceptions are not reported, unlike the real tracker.
     */
    public void enableExceptionReporting(boolean enable) {
        set("&exr", enable ? "1" : "0");
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        set("&ate", enable ? "1" : "0");
    }

    public void enableAutoActivityTracking(boolean enable) {
        set("&aat", enable ? "1" : "0");
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        hits.add(hit);
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
