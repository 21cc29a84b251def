/* Stand-in for Google IMA SDK v3 (com.google.ads.interactivemedia.v3.api.player): tells the SDK how far the content has played. */
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {

    VideoProgressUpdate getContentProgress();
}
