/*
 * Android bound service that owns the event repository and a delayed dispatch command. start
 * applies the remote settings' enabled flag and then binds the service. onCreate restores the
 * persisted events, wires dispatch through the shared HorizonAPI in batches of at most 10, stops
 * the service when the command completes, and schedules the first run after 10 s. register stores
 * an event only when tracking is enabled and the service is bound, rebinds, and asks for another
 * dispatch after 30 s. The enabled flag, HorizonAPI, connection and binder are static and shared
 * by every instance.
 */
package com.selvoro.globoidsdk.eventtracker;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.selvoro.globoidsdk.GloboIDSDK;
import com.selvoro.globoidsdk.model.RemoteSettings;
import com.selvoro.globoidsdk.service.RemoteSettingsService;
import com.selvoro.globoidsdk.util.Logger;

import java.io.IOException;
import java.util.Map;

public class HorizonBatchService extends Service {

    public static final int EVENTS_EXPIRY_IN_MINUTES = 60;
    public static final int MAX_RETAINED_EVENTS = 100;
    private static final long DISPATCH_INTERVAL = 30 * 1000;
    private static final long FIRST_DISPATCH_DELAY = 10 * 1000;
    private static final int MAX_EVENTS_TO_DISPATCH = 10;
    /**
     * A single static client keeps its base URL and session id across service instances.
     */
    private static HorizonAPI horizon = new HorizonAPI();
    private static HorizonBatchConnection conn = new HorizonBatchConnection();
    private static LocalBinder binder;
    /**
     * Defaults to false, so events are ignored until remote settings or enable() turn tracking on.
     */
    private static boolean enabled;

    private EventsRepository events;
    private DispatchEventsCommand command;

    public static void disable() {
        enabled = false;
    }

    public static void enable() {
        enabled = true;
    }

    public static void start(final Context context) {
        GloboIDSDK.getRemoteSettings().withRemoteSettings(new RemoteSettingsService.Callback() {
            @Override
            public void run(RemoteSettings remoteSettings) {
                updateFromSettings(remoteSettings);
                Intent intent = new Intent(context, HorizonBatchService.class);
                context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            }
        });
    }

    public static void register(String product,
                                String object,
                                String operation,
                                Map<String, String> attributes) throws IOException {

        // The disabled check comes first, so a disabled tracker logs and returns even when the
        // service is unbound, instead of throwing.
        if (!enabled) {
            Logger.log(HorizonBatchService.class, "Horizon is disabled, ignoring event" + object + " - " + product);
            return;
        }
        if (!conn.isConnected()) {
            throw new IllegalStateException(
                    HorizonBatchService.class.getSimpleName() + " is not started");
        }

        HorizonBatchService service = conn.getService();
        // Calling start again re-reads remote settings, which can change the enabled flag for
        // later calls, and rebinds the service.
        HorizonBatchService.start(service.getApplicationContext());
        service.events.register(product, object, operation, attributes);
        service.command.runDelayed(DISPATCH_INTERVAL);
    }

    public static void setHorizonURL(String baseURL) {
        horizon.setBaseURL(baseURL);
    }

    public static void updateFromSettings(RemoteSettings settings) {
        // Null settings leave the current enabled state unchanged.
        if (settings == null) {
            return;
        }
        if (settings.isHorizonEnabled()) {
            enable();
        } else {
            disable();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The binder is static and set in onCreate, so it is null before the first creation.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder(this);
        EventsStorage storage = new FileEventsStorage(getApplicationContext());
        this.events = new EventsRepository(storage,
                                           HorizonBatchService.MAX_RETAINED_EVENTS,
                                           HorizonBatchService.EVENTS_EXPIRY_IN_MINUTES);
        // A failed recover, such as when no file exists yet, is only printed, and the service goes
        // on with an empty queue.
        try {
            this.events.recover();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        this.command = new DispatchEventsCommand(
                horizon,
                events,
                MAX_EVENTS_TO_DISPATCH,
                DISPATCH_INTERVAL).setOnComplete(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }).runDelayed(FIRST_DISPATCH_DELAY);
    }

    @Override
    public void onDestroy() {
        stopSelf();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        command.runDelayed(DISPATCH_INTERVAL);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private class LocalBinder extends Binder {

        private final HorizonBatchService boundService;

        private LocalBinder(HorizonBatchService boundService) {
            this.boundService = boundService;
        }

        HorizonBatchService getService() {
            return boundService;
        }
    }

    private static class HorizonBatchConnection implements ServiceConnection {

        private HorizonBatchService service;

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            //local service, same process
            if (HorizonBatchService.binder != null) {
                // The static binder is preferred over the binder passed in by the system.
                this.service = HorizonBatchService.binder.getService();
                return;
            }

            // Fallback for when the static binder has not been set.
            if (binder instanceof HorizonBatchService.LocalBinder) {
                this.service = ((HorizonBatchService.LocalBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes isConnected false, so register throws until the service
            // reconnects.
            this.service = null;
        }

        HorizonBatchService getService() {
            return this.service;
        }

        boolean isConnected() {
            return this.service != null;
        }
    }

}
