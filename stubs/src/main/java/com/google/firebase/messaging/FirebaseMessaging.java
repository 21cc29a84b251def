/* Stand-in for Firebase Messaging's device side (com.google.firebase.messaging.FirebaseMessaging and what Play services
 * do for it): when the app's process starts (FirebaseInitProvider, register) it gives the app's messaging service (the
 * one that the manifest declares for com.google.firebase.MESSAGING_EVENT) this install's registration token by
 * onNewToken, and a data message sent to that token reaches the service's onMessageReceived, on a thread of its own.
 * Not FCM: the sender is a server of this same JVM, the push-auth replacement (stubs/server PushAuthDispatcher), which
 * hands its message to send() directly, in place of FCM's send API and the device's connection to FCM. A message to
 * any other token is dropped, as FCM drops one to a token that no device holds. */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FirebaseMessaging {

    private static final ExecutorService DELIVERY = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "FirebaseMessaging");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile String token;
    private static volatile FirebaseMessagingService service;

    private FirebaseMessaging() {
    }

    /** This install's registration token, made once and kept in the app's preferences; new ones reach the service. */
    public static synchronized void register(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        if (found.isEmpty()) {
            return;
        }
        FirebaseMessagingService started;
        try { // what the system does to start the service
            started = (FirebaseMessagingService) Class.forName(found.get(0).serviceInfo.name).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        started.attach(app);
        service = started;
        SharedPreferences prefs = app.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
            started.onNewToken(token);
        }
    }

    /** FCM's send: a data message to a registration token; false when no device holds that token. */
    public static boolean send(String to, Map<String, String> data) {
        final FirebaseMessagingService target = service;
        if (target == null || to == null || !to.equals(token)) {
            return false;
        }
        final RemoteMessage message = new RemoteMessage(data);
        DELIVERY.execute(() -> target.onMessageReceived(message));
        return true;
    }
}
