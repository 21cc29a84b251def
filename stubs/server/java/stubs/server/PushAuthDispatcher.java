// Push-auth (pushauth Environment.MOCK, port 7777, and the host that the login SDK's MOCK environment names for it,
// http://push-auth-qa.example on port 80): GET /request-token/by/gcm/for/{appId} with X-DEVICE-TOKEN answers 202 and
// issues a GLB- token for that device, which it sends by FCM as data {"message": token}. FCM is the Firebase Messaging
// stand-in of this JVM: the message is handed to its send() directly (an in-JVM hand-off between two stand-ins, in
// place of FCM's send API). The last message per device token is kept (sentTo). Known apps in data/auth/push-auth.json.
package stubs.server;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class PushAuthDispatcher extends Dispatcher {

    private static final Pattern PATH = Pattern.compile("/request-token/by/gcm/for/([^/?]+)");
    private static final Map<String, Map<String, String>> OUTBOX = new ConcurrentHashMap<>();

    private final Set<String> apps = new HashSet<>();

    PushAuthDispatcher() {
        new JsonParser().parse(StubServers.data("auth/push-auth.json")).getAsJsonObject()
                .getAsJsonArray("apps").forEach(a -> apps.add(a.getAsString()));
    }

    /** The last push data sent to a device token, or null. */
    public static Map<String, String> sentTo(String deviceToken) {
        return OUTBOX.get(deviceToken);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        Matcher m = PATH.matcher(request.getPath());
        if (!"GET".equals(request.getMethod()) || !m.matches()) {
            return null;
        }
        String deviceToken = request.getHeader("X-DEVICE-TOKEN");
        if (deviceToken == null || deviceToken.isEmpty()) {
            return new MockResponse().setResponseCode(400);
        }
        if (!apps.contains(m.group(1))) {
            return new MockResponse().setResponseCode(404);
        }
        String token = "GLB-" + m.group(1) + "." + UUID.randomUUID();
        OUTBOX.put(deviceToken, Collections.singletonMap("message", token));
        FirebaseMessaging.send(deviceToken, OUTBOX.get(deviceToken));
        return new MockResponse().setResponseCode(202);
    }
}
