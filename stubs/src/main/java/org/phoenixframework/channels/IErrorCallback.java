// Stand-in for the Phoenix channels client (org.phoenixframework.channels): called when the socket failed or a callback threw.
package org.phoenixframework.channels;

public interface IErrorCallback {
    void onError(String reason);
}
