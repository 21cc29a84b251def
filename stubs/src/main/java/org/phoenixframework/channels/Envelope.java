// Stand-in for the Phoenix channels client (org.phoenixframework.channels): one message of the channel protocol.
package org.phoenixframework.channels;

import com.fasterxml.jackson.databind.JsonNode;

public class Envelope {
    private final String topic;
    private final String event;
    private final JsonNode payload;
    private final String ref;
    private final String joinRef;

    public Envelope(String topic, String event, JsonNode payload, String ref, String joinRef) {
        this.topic = topic;
        this.event = event;
        this.payload = payload;
        this.ref = ref;
        this.joinRef = joinRef;
    }

    public JsonNode getPayload() {
        return payload;
    }

    String getTopic() {
        return topic;
    }

    String getEvent() {
        return event;
    }

    String getRef() {
        return ref;
    }

    String getJoinRef() {
        return joinRef;
    }

    /** The status of a reply ({"status": ..., "response": ...}). */
    String getReplyStatus() {
        return payload == null ? null : payload.path("status").asText(null);
    }
}
