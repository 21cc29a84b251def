/* Stand-in for Google IMA SDK v3 (com.google.ads.interactivemedia.v3.api): plays the ads of a loaded response. */
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();

    void pause();

    void resume();

    void destroy();
}
