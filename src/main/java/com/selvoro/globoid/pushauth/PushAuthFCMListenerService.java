/*
 * Relays Firebase Cloud Messaging events into PushAuthToken: each new registration token becomes
 * the device token, and each data message's "message" value is offered as the auth token, which is
 * kept only if it passes validation.
 */
package com.selvoro.globoid.pushauth;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushAuthFCMListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String deviceToken) {
        PushAuthToken.setDeviceToken(deviceToken);
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        String authToken = remoteMessage.getData().get("message");
        PushAuthToken.setAPIAuthenticationToken(this, authToken);
    }
}
