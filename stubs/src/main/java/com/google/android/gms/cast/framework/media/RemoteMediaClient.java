/* Stand-in for Google Cast (play-services-cast-framework, not served by any registry): no cast device is ever found. */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

/** The media client of a session: keeps the loaded media and tells its listeners. */
public class RemoteMediaClient {
    private final List<Listener> listeners = new ArrayList<>();
    private MediaInfo mediaInfo;
    private boolean playing;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Listeners are told at once, on this thread; playPosition is ignored.
     */
    public void load(MediaInfo info, boolean autoPlay, long playPosition) {
        mediaInfo = info;
        playing = autoPlay;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStatusUpdated();
        }
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void stop() {
        playing = false;
    }

    public void togglePlayback() {
        playing = !playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }
}
