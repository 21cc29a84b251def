/* Stand-in for Firebase Messaging (com.google.firebase.messaging): the base of an app's FCM listener
 * service. Nothing connects to FCM; the token and the messages come from the FirebaseMessaging stand-in. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** What the system does when it starts the service: its context, then onCreate. */
    final void attach(Context base) {
        attachBaseContext(base);
        onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A new registration token for this device. */
    public void onNewToken(String token) {
    }

    /** A data message sent to this device. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
