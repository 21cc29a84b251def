// Stand-in for the Phoenix channels client (org.phoenixframework.channels): a message sent on a channel, whose
// reply (phx_reply with the same ref) goes to the callbacks registered for the reply's status.
package org.phoenixframework.channels;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's Push also offers a timeout callback; this one never times out.
 */
public class Push {
    private final List<String> statuses = new ArrayList<>();
    private final List<IMessageCallback> callbacks = new ArrayList<>();
    private Envelope reply;

    /** Calls back when the reply has this status; at once if it has already come. */
    public Push receive(String status, IMessageCallback callback) {
        Envelope received;
        synchronized (this) {
            statuses.add(status);
            callbacks.add(callback);
            received = reply;
        }
        if (received != null && status.equals(received.getReplyStatus())) {
            callback.onMessage(received);
        }
        return this;
    }

    void matchReceive(Envelope envelope) {
        List<IMessageCallback> matching = new ArrayList<>();
        synchronized (this) {
            reply = envelope;
            for (int i = 0; i < statuses.size(); i++) {
                if (statuses.get(i).equals(envelope.getReplyStatus())) {
                    matching.add(callbacks.get(i));
                }
            }
        }
        for (IMessageCallback callback : matching) {
            callback.onMessage(envelope);
        }
    }
}
