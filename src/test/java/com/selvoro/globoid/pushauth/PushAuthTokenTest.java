/*
 * Checks that PushAuthToken.fetchAuthToken gets its token from the push-auth stub, which delivers
 * it by push rather than in the response. The token reaches the callback and matches what the stub
 * sent to this device token. A second fetch must return the stored token through the same
 * callback.
 */
package com.selvoro.globoid.pushauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.PushAuthDispatcher;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class PushAuthTokenTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Test
    public void fetchedTokenArrivesByPushIsStoredAndReused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PushAuthToken.initialize(context);
        PushAuthToken.useEnvironment("MOCK"); // the device token came by FCM when the app started

        final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // Both outcomes go to one queue, so a failure is polled like a token and then fails the
        // prefix check.
        PushAuthToken.Callback callback = new PushAuthToken.Callback() {
            @Override
            public void onComplete(String token) {
                results.add(token);
            }

            @Override
            public void onFailure(Exception e) {
                results.add(e);
            }
        };
        PushAuthToken.fetchAuthToken(context, "combate-android", callback);

        // the push-auth server answers 202 and sends the token by FCM
        Object token = results.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(token).startsWith("GLB-"));
        assertEquals(PushAuthDispatcher.sentTo(PushAuthToken.getDeviceToken()).get("message"), token);
        // The delivered token is also kept, so getAuthToken returns it afterwards.
        assertEquals(token, PushAuthToken.getAuthToken(context));

        PushAuthToken.fetchAuthToken(context, "combate-android", callback); // stored: no new request
        assertEquals(token, results.poll(10, TimeUnit.SECONDS));
    }
}
