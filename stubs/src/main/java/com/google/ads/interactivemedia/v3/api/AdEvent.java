/* Stand-in for Google IMA SDK v3 (com.google.ads.interactivemedia.v3.api): an event of ad playback. */
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public interface AdEvent {

    enum AdEventType {
        LOADED, STARTED, PAUSED, RESUMED, TAPPED, CLICKED, SKIPPED, COMPLETED, ALL_ADS_COMPLETED,
        CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, LOG
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    AdEventType getType();

    Map<String, String> getAdData();
}
