/* Stand-in for Google IMA SDK v3 (com.google.ads.interactivemedia.v3.api): ads were loaded. */
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {

    AdsManager getAdsManager();
}
