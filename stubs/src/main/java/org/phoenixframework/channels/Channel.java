// Stand-in for the Phoenix channels client (org.phoenixframework.channels): a topic on the socket; join sends
// phx_join with the channel's payload, replies are matched to their push by ref, other events go to on(...).
package org.phoenixframework.channels;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Channel {
    private final Socket socket;
    private final String topic;
    private final JsonNode joinPayload;
    private final Map<String, List<IMessageCallback>> bindings = new ConcurrentHashMap<>();
    private final Map<String, Push> pending = new ConcurrentHashMap<>();
    private volatile String joinRef;

    Channel(Socket socket, String topic, JsonNode joinPayload) {
        this.socket = socket;
        this.topic = topic;
        this.joinPayload = joinPayload;
    }

    public Channel on(String event, IMessageCallback callback) {
        bindings.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(callback);
        return this;
    }

    /**
     * Joining twice is allowed here; the library throws IllegalStateException.
     */
    public Push join() throws IOException {
        return send("phx_join", joinPayload, true);
    }

    /**
     * No join is needed and nothing is buffered here; the library throws before join and queues
     * pushes until joined.
     */
    public Push push(String event) throws IOException {
        return send(event, socket.emptyPayload(), false);
    }

    private Push send(String event, JsonNode payload, boolean join) throws IOException {
        String ref = socket.makeRef();
        if (join) {
            joinRef = ref;
        }
        Push push = new Push();
        pending.put(ref, push);
        try {
            socket.send(new Envelope(topic, event, payload, ref, joinRef));
        } catch (IOException e) {
            pending.remove(ref);
            throw e;
        }
        return push;
    }

    String getTopic() {
        return topic;
    }

    /** Routes a message of this topic: a reply to its push, an event to its bindings. */
    void trigger(Envelope envelope) {
        String messageJoinRef = envelope.getJoinRef();
        if (messageJoinRef != null && joinRef != null && !messageJoinRef.equals(joinRef)) {
            return; // left over from an earlier join
        }
        if ("phx_reply".equals(envelope.getEvent())) {
            Push push = envelope.getRef() == null ? null : pending.remove(envelope.getRef());
            if (push != null) {
                push.matchReceive(envelope);
            }
            return;
        }
        List<IMessageCallback> callbacks = bindings.get(envelope.getEvent());
        if (callbacks != null) {
            for (IMessageCallback callback : callbacks) {
                callback.onMessage(envelope);
            }
        }
    }
}
