/* Stand-in for Firebase Messaging (com.google.firebase.messaging): the base of an app's FCM listener
 * service. Nothing connects to FCM; a token or a message reaches the service only through these calls. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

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
