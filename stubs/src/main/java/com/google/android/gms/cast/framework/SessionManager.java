/* Stand-in for Google Cast (play-services-cast-framework, not served by any registry): no cast device is ever found. */
package com.google.android.gms.cast.framework;

/** Keeps the current cast session: none, as no device is found. */
public class SessionManager {
    private CastSession currentCastSession;

    public CastSession getCurrentCastSession() {
        return currentCastSession;
    }
}
