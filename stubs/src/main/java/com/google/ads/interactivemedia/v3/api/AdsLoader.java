/* Stand-in for Google IMA SDK v3 (com.google.ads.interactivemedia.v3.api): requests ads. With no ad service, each request is
 * answered on the main thread, after the call returns, with an AdErrorEvent (no ad) to every error listener; the
 * loaded listeners are kept but never called. */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final ImaSdkSettings settings;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    AdsLoader(ImaSdkSettings settings) {
        this.settings = settings;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    /**
     * Only the ad tag URL is read; the display container and progress provider are ignored.
     */
    public void requestAds(AdsRequest request) {
        final AdErrorEvent event = new AdErrorEvent(new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.NO_ADS,
                "No ad for " + request.getAdTagUrl()));
        handler.post(() -> {
            for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                listener.onAdError(event);
            }
        });
    }

    /** Content has ended; with no ads loaded there are no post-rolls to play. */
    public void contentComplete() {
    }
}
