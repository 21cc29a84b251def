// Stub of the fights Phoenix channel (port 8083, channel_host ws://localhost:8083/socket/websocket): serves topic
// room:lobby over WebSocket with the events of data/fights/events.json by status; pushes them on join, answers a push.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class FightsChannelDispatcher extends Dispatcher {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String LOBBY = "room:lobby";
    /** Channel event → the event status that it lists. */
    private static final Map<String, String> EVENTS = new LinkedHashMap<>();

    static {
        EVENTS.put("room:live_events", "live");
        EVENTS.put("room:next_events", "next");
        EVENTS.put("room:previous_events", "previous");
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        // Any path that starts with /socket/websocket is upgraded here, and its query, vsn
        // included, is ignored. Frames are always read and written as JSON objects with topic,
        // event, payload and ref, the form a Phoenix server uses for vsn 1.0.0 or when no vsn is
        // given. For vsn 2.0.0, Phoenix instead uses arrays of join ref, ref, topic, event and
        // payload.
        if (path == null || !path.startsWith("/socket/websocket")) {
            return null;
        }
        return new MockResponse().withWebSocketUpgrade(new Connection());
    }

    /** {"events": [...]} with the events of the data file that have this status. */
    private static ObjectNode events(String status) throws IOException {
        ArrayNode list = MAPPER.createArrayNode();
        for (JsonNode event : MAPPER.readTree(StubServers.data("fights/events.json"))) {
            if (status.equals(event.path("status").asText())) {
                list.add(event);
            }
        }
        ObjectNode response = MAPPER.createObjectNode();
        response.set("events", list);
        return response;
    }

    private static ObjectNode reason(String reason) {
        return MAPPER.createObjectNode().put("reason", reason);
    }

    /** One client socket: the topics it has joined, with their join refs. */
    private static final class Connection extends WebSocketListener {
        private final Map<String, String> joined = new ConcurrentHashMap<>();

        @Override
        public void onMessage(WebSocket ws, String text) {
            try {
                JsonNode message = MAPPER.readTree(text);
                String topic = message.path("topic").asText();
                String event = message.path("event").asText();
                JsonNode ref = message.get("ref");
                if ("phoenix".equals(topic)) {
                    send(ws, topic, "phx_reply", reply("ok", MAPPER.createObjectNode()), ref, null);
                } else if ("phx_join".equals(event)) {
                    join(ws, topic, message.path("payload"), ref);
                } else if (!joined.containsKey(topic)) {
                    send(ws, topic, "phx_reply", reply("error", reason("unmatched topic")), ref, message.get("join_ref"));
                } else if ("phx_leave".equals(event)) {
                    JsonNode joinRef = MAPPER.getNodeFactory().textNode(joined.remove(topic));
                    send(ws, topic, "phx_reply", reply("ok", MAPPER.createObjectNode()), ref, joinRef);
                } else {
                    JsonNode joinRef = MAPPER.getNodeFactory().textNode(joined.get(topic));
                    String status = EVENTS.get(event);
                    ObjectNode payload = status == null ? reply("error", reason("unknown event " + event))
                            : reply("ok", events(status));
                    send(ws, topic, "phx_reply", payload, ref, joinRef);
                }
            } catch (IOException e) {
                ws.close(1011, String.valueOf(e.getMessage()));
            }
        }

        private void join(WebSocket ws, String topic, JsonNode credential, JsonNode ref) throws IOException {
            if (!LOBBY.equals(topic)) {
                send(ws, topic, "phx_reply", reply("error", reason("unmatched topic")), ref, ref);
                return;
            }
            if (credential.path("platform").asText("").isEmpty()) {
                send(ws, topic, "phx_reply", reply("error", reason("unauthorized")), ref, ref);
                return;
            }
            joined.put(topic, ref == null ? "" : ref.asText());
            send(ws, topic, "phx_reply", reply("ok", MAPPER.createObjectNode()), ref, ref);
            for (Map.Entry<String, String> entry : EVENTS.entrySet()) {
                send(ws, topic, entry.getKey(), reply("ok", events(entry.getValue())), null, ref);
            }
        }

        private static ObjectNode reply(String status, JsonNode response) {
            ObjectNode payload = MAPPER.createObjectNode().put("status", status);
            payload.set("response", response);
            return payload;
        }

        private static void send(WebSocket ws, String topic, String event, JsonNode payload, JsonNode ref,
                JsonNode joinRef) throws IOException {
            ObjectNode message = MAPPER.createObjectNode().put("topic", topic).put("event", event);
            message.set("payload", payload);
            message.set("ref", ref);
            message.set("join_ref", joinRef);
            ws.send(MAPPER.writeValueAsString(message));
        }
    }
}
