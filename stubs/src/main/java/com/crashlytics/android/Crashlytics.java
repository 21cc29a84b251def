/* Stand-in for Crashlytics (com.crashlytics.android, not served by any registry): keeps the logged exceptions; sends nothing. */
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {
    private static final List<Throwable> LOGGED = new ArrayList<>();

    public static synchronized void logException(Throwable throwable) {
        LOGGED.add(throwable);
    }

    /**
     * The real Crashlytics has no such getter; only this stub keeps exceptions.
     */
    public static synchronized List<Throwable> getLoggedExceptions() {
        return new ArrayList<>(LOGGED);
    }
}
