/* Stand-in for Google Cast (play-services-cast-framework, not served by any registry): no cast device is ever found. */
package com.google.android.gms.cast.framework.media.uicontroller;

/** A view controller told of session and media status changes. */
public class UIController {
    public void onSessionEnded() {
    }

    public void onMediaStatusUpdated() {
    }
}
