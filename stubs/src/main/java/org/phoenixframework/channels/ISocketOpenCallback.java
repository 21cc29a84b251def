// Stand-in for the Phoenix channels client (org.phoenixframework.channels): called when the socket has opened.
package org.phoenixframework.channels;

public interface ISocketOpenCallback {
    void onOpen();
}
