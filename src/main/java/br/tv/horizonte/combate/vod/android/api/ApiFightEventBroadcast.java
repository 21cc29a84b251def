/*
 * Receives broadcasts that carry an ApiFightsEventType, such as those ApiFights sends, and
 * forwards the type to a listener.
 */
package br.tv.horizonte.combate.vod.android.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ApiFightEventBroadcast extends BroadcastReceiver {
    public static final String BROADCAST_ACTION = "com.combateplay.EventReceived";
    public static final String BROADCAST_TYPE = "com.combateplay.EventReceived.type";

    private ReceiveListener listener;

    public ApiFightEventBroadcast(ReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast is dropped when no listener is set or when the intent lacks the type extra.
        if (listener != null) {
            if (intent.hasExtra(BROADCAST_TYPE)) {
                // The extra must be an ApiFightsEventType; ApiFights.sendBroadcast stores exactly
                // that under this key.
                ApiFightsEventType serializableExtra = (ApiFightsEventType) intent.getSerializableExtra(BROADCAST_TYPE);
                listener.onReceiveEventBroadcast(serializableExtra);
            }
        }
    }

    public void setListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public interface ReceiveListener {
        void onReceiveEventBroadcast(ApiFightsEventType type);
    }

}
