/*
 * The receiver carries no data; it only tells the listener passed to its constructor when
 * something may have changed. The caller must register it with a filter for BROADCAST_ACTION and
 * unregister it.
 */
package br.tv.horizonte.combate.vod.android.ui.simulcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener that SimulcastUpdateManager holds a new simulcast; the listener reads it from
 * SimulcastUpdateManager.getSimulcast().
 */
public class SimulcastBroadcast extends BroadcastReceiver {
    public static final String BROADCAST_ACTION = "com.combateplay.SimulcastBroadcast.SIMULCAST_EXTRA";

    private final ReceiveListener listener;

    public SimulcastBroadcast(ReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored, and nothing happens when the listener is
        // null.
        if (listener != null && BROADCAST_ACTION.equals(intent.getAction())) {
            listener.onReceiveSimulcastBroadcast();
        }
    }

    public interface ReceiveListener {
        void onReceiveSimulcastBroadcast();
    }
}
