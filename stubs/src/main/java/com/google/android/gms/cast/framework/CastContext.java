/* Stand-in for Google Cast (play-services-cast-framework, not served by any registry): no cast device is ever found. */
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The shared cast context: its session manager never has a session, and no state change ever comes. */
public class CastContext {
    private static CastContext sharedInstance;

    private final SessionManager sessionManager = new SessionManager();
    private final List<CastStateListener> listeners = new ArrayList<>();

    private CastContext() {
    }

    /**
     * Any thread works; Google Cast throws off the main thread.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void addCastStateListener(CastStateListener listener) {
        listeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        listeners.remove(listener);
    }
}
