package br.tv.horizonte.combate.vod.android.ui.simulcast;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import br.tv.horizonte.combate.vod.android.api.ApiSimulcast;
import br.tv.horizonte.combate.vod.android.api.entity.Simulcast;
import br.tv.horizonte.combate.vod.android.api.model.SimulcastModelRest;
import br.tv.horizonte.combate.vod.android.utils.Log;

/**
 * Polls the simulcast API while the app runs, keeps the current simulcast and broadcasts
 * SimulcastBroadcast.BROADCAST_ACTION each time it changes.
 */
public class SimulcastUpdateManager {
    private static final String TAG = "SimulcastUpdateManager";
    /**
     * 60 * 1000 = 60,000 ms, one request a minute.
     */
    static final long UPDATE_INTERVAL_MS = 60 * 1000;

    /**
     * volatile because the API callback writes it while other threads read it through the static
     * getter.
     */
    private static volatile Simulcast simulcast;
    private static SimulcastUpdateManager instance;

    private final Context context;
    /**
     * The main looper runs every poll on the main thread, whichever thread called start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            requestUpdate();
            // The next run is scheduled without waiting for the answer, so a slow request can
            // overlap the next one.
            handler.postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };

    private SimulcastUpdateManager(Context context) {
        // The application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized SimulcastUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new SimulcastUpdateManager(context);
        }
        return instance;
    }

    /**
     * The simulcast now on the channel, or null before the first answer or when nothing is on.
     */
    public static Simulcast getSimulcast() {
        return simulcast;
    }

    /**
     * Asks at once, then every UPDATE_INTERVAL_MS; a second start does nothing.
     */
    public void start() {
        if (!started) {
            started = true;
            handler.post(update);
        }
    }

    public void stop() {
        started = false;
        // Only the pending run is cancelled; a request already in flight still completes and may
        // broadcast.
        handler.removeCallbacks(update);
    }

    /**
     * A failed request keeps the last known simulcast.
     */
    public void requestUpdate() {
        ApiSimulcast.getInstance(context).getSimulcasts(new ApiSimulcast.ApiCallback<SimulcastModelRest>() {
            @Override
            public void onResponse(SimulcastModelRest response) {
                Simulcast current = response.getSimulcast();
                // A change means going from something to nothing, or a current that isSameAs
                // rejects against the previous one, which may be null. Null followed by null sends
                // nothing.
                boolean changed = current == null ? simulcast != null : !current.isSameAs(simulcast);
                // Stored before the broadcast, so receivers reading getSimulcast see the new
                // value.
                simulcast = current;
                if (changed) {
                    context.sendBroadcast(new Intent(SimulcastBroadcast.BROADCAST_ACTION));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "simulcast: " + t.getMessage());
            }
        });
    }
}
