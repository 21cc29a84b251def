// Stand-in for the Phoenix channels client (org.phoenixframework.channels): called when a message (an event or a reply) for a channel.
package org.phoenixframework.channels;

public interface IMessageCallback {
    void onMessage(Envelope envelope);
}
