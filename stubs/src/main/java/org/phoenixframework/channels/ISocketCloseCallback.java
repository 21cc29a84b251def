// Stand-in for the Phoenix channels client (org.phoenixframework.channels): called when the socket has closed.
package org.phoenixframework.channels;

public interface ISocketCloseCallback {
    void onClose();
}
