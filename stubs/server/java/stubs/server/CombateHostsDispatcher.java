// Stand-in for the hosts that the newer app writes in code (ports 80 and 443, names in stubs/hosts): api.ipify.org (the
// caller's IP), apps.vendor.example (legacy AVC, from data/avc) and api.vodservice.example (fights REST, previous and next
// events of data/fights/events.json); null for any other host.
package stubs.server;

import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class CombateHostsDispatcher extends Dispatcher {

    private final AvcDispatcher avc = new AvcDispatcher();

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String host = String.valueOf(request.getHeader("Host")).replaceFirst(":\\d+$", "");
        String path = request.getRequestUrl().encodedPath();
        if (!"GET".equals(request.getMethod())) {
            return null;
        }
        switch (host) {
            case "api.ipify.org":
                // the stub servers listen on 127.0.0.1 only, so that is every caller's address
                boolean json = "json".equals(request.getRequestUrl().queryParameter("format"));
                // The real api.ipify.org answers with the caller's public address. This stub
                // always gives the loopback one.
                return new MockResponse().setHeader("Content-Type", json ? "application/json" : "text/plain")
                        .setBody(json ? "{\"ip\":\"127.0.0.1\"}" : "127.0.0.1");
            case "apps.vendor.example":
                return avc.dispatch(request);
            case "api.vodservice.example":
                if (path.matches("/api/previous_events/?")) {
                    return events("previous");
                } else if (path.matches("/api/next_events/?")) {
                    return events("next");
                }
                return new MockResponse().setResponseCode(404);
            default:
                return null;
        }
    }

    /** The events with this status; the REST API writes the status as its constant name (PREVIOUS, NEXT). */
    private static MockResponse events(String status) {
        JsonArray list = new JsonArray();
        for (JsonElement element : new JsonParser().parse(StubServers.data("fights/events.json")).getAsJsonArray()) {
            JsonObject event = element.getAsJsonObject();
            if (status.equals(event.get("status").getAsString())) {
                event.addProperty("status", status.toUpperCase(Locale.ROOT));
                list.add(event);
            }
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(list.toString());
    }
}
