// Stand-in for Horizon (port 443, hosts schemas.prod.example and track.prod.example): serves data/horizon/schemas.json and keeps every batch POSTed to /event/{tenant}.
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class HorizonDispatcher extends Dispatcher {

    private static final Map<String, List<String>> BATCHES = new ConcurrentHashMap<>();

    /** The batches (JSON bodies) that the collector has received for a tenant, oldest first. */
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
        return null;
    }
}
