/* Stand-in for the legacy static comScore API (com.comscore.analytics.comScore; the served comScore 6.x SDK has no
 * such class): keeps the settings it is given and whether the app is in the foreground. It measures and sends
 * nothing. */
package com.comscore.analytics;

import android.content.Context;

public final class comScore {

    private static Context appContext;
    private static String customerC2;
    private static String publisherSecret;
    private static String appName;
    private static int foregroundCount;

    private comScore() {
    }

    public static synchronized void setAppContext(Context context) {
        appContext = context;
    }

    public static synchronized void setCustomerC2(String c2) {
        customerC2 = c2;
    }

    public static synchronized void setPublisherSecret(String secret) {
        publisherSecret = secret;
    }

    public static synchronized void setAppName(String name) {
        appName = name;
    }

    public static synchronized void onEnterForeground() {
        foregroundCount++;
    }

    public static synchronized void onExitForeground() {
        foregroundCount = Math.max(0, foregroundCount - 1);
    }
}
