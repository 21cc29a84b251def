/* Stand-in for Urban Airship (com.urbanairship, not served by any registry): takes off with the app and gives its package info; sends nothing. */
package com.urbanairship;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class UAirship {
    private static Application application;

    public static synchronized void takeOff(Application app) {
        application = app;
    }

    /** The app's package info; null before takeOff or when the package manager does not know the app. */
    public static PackageInfo getPackageInfo() {
        if (application == null) {
            return null;
        }
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
