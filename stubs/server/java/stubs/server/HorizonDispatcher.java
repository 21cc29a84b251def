// Stand-in for Horizon (port 443, hosts schemas.prod.example and track.prod.example): serves data/horizon/schemas.json and keeps every batch POSTed to /event/{tenant}.
// Also the login SDK's collector of its MOCK environment (horizon.qa.portal-internal.example): an anonymous user id
// (glb_uid cookie) at HEAD /auth-session/event/, and the event batches POSTed to /auth-session/stream, kept under
// "auth-session".
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class HorizonDispatcher extends Dispatcher {

    private static final Map<String, List<String>> BATCHES = new ConcurrentHashMap<>();

    /** The batches (JSON bodies) received for a tenant (the login SDK's: "auth-session"), oldest first. */
    public static List<String> batches(String tenant) {
        return new ArrayList<>(BATCHES.getOrDefault(tenant, new ArrayList<String>()));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String host = String.valueOf(request.getHeader("Host")).replaceFirst(":\\d+$", "");
        String path = request.getPath();
        if (host.equals("schemas.prod.example") && "GET".equals(request.getMethod()) && path.equals("/schemas")) {
            return new MockResponse().setHeader("Content-Type", "application/json")
                    .setBody(StubServers.data("horizon/schemas.json"));
        }
        if (host.equals("track.prod.example") && "POST".equals(request.getMethod()) && path.matches("/event/[^/?]+")) {
            String tenant = path.substring("/event/".length());
            BATCHES.computeIfAbsent(tenant, t -> new CopyOnWriteArrayList<>()).add(request.getBody().readUtf8());
            return new MockResponse().setResponseCode(201);
        }
        if (host.equals("horizon.qa.portal-internal.example") && path.startsWith("/auth-session/")) {
            if ("HEAD".equals(request.getMethod()) && path.equals("/auth-session/event/")) {
                return new MockResponse().setHeader("Set-Cookie", "glb_uid=\"" + UUID.randomUUID() + "\"; Path=/");
            } else if ("POST".equals(request.getMethod()) && path.equals("/auth-session/stream")) {
                String batch = request.getBody().readUtf8();
                BATCHES.computeIfAbsent("auth-session", t -> new CopyOnWriteArrayList<>()).add(batch);
                return new MockResponse().setResponseCode(201);
            }
        }
        return null;
    }
}
