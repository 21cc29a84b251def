// Stand-in for the Phoenix channels client (org.phoenixframework.channels): the socket, over OkHttp's WebSocket,
// speaking the channel protocol's JSON messages {topic, event, payload, ref, join_ref}; sends a heartbeat on
// topic "phoenix" every heartbeat interval and routes each message to the channels of its topic.
package org.phoenixframework.channels;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Opens a WebSocket to the endpoint and sends a heartbeat at the fixed interval while it is open.
 * It hands each incoming message to every channel whose topic matches. connect() first tears down
 * any earlier connection, and callbacks from a listener that has been replaced are ignored. In
 * this stub, sending while the socket is not open throws an IOException, unlike the Phoenix Java
 * client, which queues the message and sends it once connected. This stub also never reconnects
 * after a failure or close, where that client schedules a reconnect.
 */
public class Socket {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /** A client per socket: OkHttp holds a dispatcher slot for as long as a WebSocket is open, five per host. */
    private final OkHttpClient client = new OkHttpClient();

    private final String endpoint;
    private final int heartbeatIntervalMs;
    private final List<ISocketOpenCallback> openCallbacks = new CopyOnWriteArrayList<>();
    private final List<ISocketCloseCallback> closeCallbacks = new CopyOnWriteArrayList<>();
    private final List<IErrorCallback> errorCallbacks = new CopyOnWriteArrayList<>();
    private final List<Channel> channels = new CopyOnWriteArrayList<>();
    private final AtomicInteger refs = new AtomicInteger();
    private volatile WebSocket webSocket;
    private volatile Listener listener;
    private volatile boolean open;
    private ScheduledExecutorService heartbeat;

    public Socket(String endpoint, int heartbeatIntervalMs) {
        this.endpoint = endpoint;
        this.heartbeatIntervalMs = heartbeatIntervalMs;
    }

    public Socket onOpen(ISocketOpenCallback callback) {
        openCallbacks.add(callback);
        return this;
    }

    public Socket onClose(ISocketCloseCallback callback) {
        closeCallbacks.add(callback);
        return this;
    }

    public Socket onError(IErrorCallback callback) {
        errorCallbacks.add(callback);
        return this;
    }

    public void connect() throws IOException {
        disconnect();
        Request request;
        try {
            request = new Request.Builder().url(endpoint).build();
        } catch (IllegalArgumentException e) {
            throw new IOException("bad socket url " + endpoint, e);
        }
        Listener next = new Listener();
        listener = next;
        webSocket = client.newWebSocket(request, next);
    }

    public void disconnect() {
        WebSocket current = webSocket;
        webSocket = null;
        listener = null;
        closed();
        if (current != null) {
            current.close(1000, null);
        }
    }

    public boolean isConnected() {
        return webSocket != null && open;
    }

    public Channel chan(String topic, JsonNode payload) {
        Channel channel = new Channel(this, topic, payload);
        channels.add(channel);
        return channel;
    }

    public void removeAllChannels() {
        channels.clear();
    }

    String makeRef() {
        return String.valueOf(refs.incrementAndGet());
    }

    JsonNode emptyPayload() {
        return MAPPER.createObjectNode();
    }

    void send(Envelope envelope) throws IOException {
        ObjectNode message = MAPPER.createObjectNode();
        message.put("topic", envelope.getTopic());
        message.put("event", envelope.getEvent());
        message.set("payload", envelope.getPayload());
        message.put("ref", envelope.getRef());
        message.put("join_ref", envelope.getJoinRef());
        WebSocket current = webSocket;
        if (current == null || !open || !current.send(MAPPER.writeValueAsString(message))) {
            throw new IOException("socket is not connected");
        }
    }

    private synchronized void opened() {
        open = true;
        heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "phoenix-heartbeat");
            thread.setDaemon(true);
            return thread;
        });
        heartbeat.scheduleAtFixedRate(() -> {
            try {
                send(new Envelope("phoenix", "heartbeat", emptyPayload(), makeRef(), null));
            } catch (IOException e) {
                error(e.getMessage());
            }
        }, heartbeatIntervalMs, heartbeatIntervalMs, TimeUnit.MILLISECONDS);
    }

    private synchronized void closed() {
        open = false;
        if (heartbeat != null) {
            heartbeat.shutdownNow();
            heartbeat = null;
        }
    }

    private void error(String reason) {
        for (IErrorCallback callback : errorCallbacks) {
            callback.onError(reason);
        }
    }

    private final class Listener extends WebSocketListener {
        private boolean current() {
            return this == listener;
        }

        @Override
        public void onOpen(WebSocket ws, Response response) {
            if (!current()) {
                return;
            }
            webSocket = ws; // newWebSocket may not have returned yet
            opened();
            for (ISocketOpenCallback callback : openCallbacks) {
                callback.onOpen();
            }
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            try {
                JsonNode message = MAPPER.readTree(text);
                Envelope envelope = new Envelope(message.path("topic").asText(), message.path("event").asText(),
                        message.get("payload"), message.path("ref").asText(null), message.path("join_ref").asText(null));
                for (Channel channel : channels) {
                    if (channel.getTopic().equals(envelope.getTopic())) {
                        channel.trigger(envelope);
                    }
                }
            } catch (Exception e) {
                // a bad message or a failing callback is reported; the socket stays open
                error(String.valueOf(e));
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(code, null);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            ended();
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            if (current()) {
                error(String.valueOf(t));
            }
            ended();
        }

        private void ended() {
            if (!current()) {
                return;
            }
            closed();
            for (ISocketCloseCallback callback : closeCallbacks) {
                callback.onClose();
            }
        }
    }
}
