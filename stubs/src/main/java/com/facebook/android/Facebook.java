/* Stand-in for the legacy Facebook Android SDK 3.x client (com.facebook.android): there is no Facebook sign-in
 * service here, so authorize never signs in. It reports an error to the listener on the main thread, and the
 * access token stays null. */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;

    public Facebook(String appId) {
        this.appId = appId;
    }

    /**
     * The permissions and activity are ignored; the real client opens sign-in with them.
     */
    public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onError(new DialogError("Facebook sign-in is not available (app " + appId + ")")));
    }

    /** No sign-in activity is ever started, so there is no result to complete. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public String getAccessToken() {
        return null;
    }
}
