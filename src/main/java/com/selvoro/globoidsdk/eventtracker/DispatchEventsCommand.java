/*
 * Sends stored events in batches on its own background thread. runDelayed posts the command once,
 * run takes a batch from the EventsRepository, resolves the tracked user asynchronously and sends
 * the batch from that callback, then reposts itself after the interval while events remain or
 * calls finish. The running flag is the shared state that stops a second post while one is
 * pending.
 */
package com.selvoro.globoidsdk.eventtracker;

import android.os.Handler;
import android.os.HandlerThread;

import com.selvoro.globoidsdk.util.Logger;

import java.io.IOException;
import java.util.List;

class DispatchEventsCommand implements Runnable {
    private final EventsRepository events;
    private final long interval;
    private final int totalEvents;
    private final Handler handler;
    private boolean running = false;
    private HorizonAPI horizon;
    private Runnable onComplete;

    DispatchEventsCommand(HorizonAPI horizon, EventsRepository events, int totalEvents, long msInterval) {
        this.horizon = horizon;
        this.events = events;
        this.totalEvents = totalEvents;
        this.interval = msInterval;

        // The instance initializer starts the thread at construction, so getLooper below returns a
        // ready looper for the handler.
        HandlerThread handlerThread = new HandlerThread(DispatchEventsCommand.class.getName()) {
            {
                start();
            }
        };
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Does nothing while running is set, so repeated calls before the post runs queue only one
     * execution.
     */
    DispatchEventsCommand runDelayed(long delayMilliseconds) {
        if (!running) {
            running = true;

            Logger.log(getClass(), "runDelayed:" + delayMilliseconds + " - running?" + running);
            handler.postDelayed(this, delayMilliseconds);
        }

        return this;
    }

    /**
     * Clears running so a later runDelayed can post again, then runs the optional completion
     * callback.
     */
    DispatchEventsCommand finish() {
        running = false;
        if (onComplete != null) {
            onComplete.run();
        }

        return this;
    }

    DispatchEventsCommand setOnComplete(Runnable runnable) {
        this.onComplete = runnable;
        return this;
    }

    @Override
    public void run() {
        final List<Event> batch;
        try {
            batch = events.nextAvailableEvents(totalEvents);
            Logger.log(getClass(), "Sending events " + batch.size());

            // An empty batch or a read failure ends the cycle through finish.
            if (batch.isEmpty()) {
                this.finish();
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.finish();
            return;
        }

        // The send happens later on the callback's thread; this method continues without waiting
        // for it.
        EventTracker.getTrackedUser(new EventTracker.TrakedUserCallback() {
            @Override
            public void onComplete(TrackedUser params) {
                send(params, batch);
            }

            @Override
            public void onError(Exception ex) {
                Logger.error(getClass(), ex.getMessage());
            }
        });

        if (events.hasAvailableEvents()) {
            // Cleared first because runDelayed ignores calls while running is set.
            running = false;

            Logger.log(getClass(), "we already have events - " + batch.size());
            this.runDelayed(interval);
        } else {
            this.finish();
        }
    }

    private void send(TrackedUser params, List<Event> batch) {
        try {
            horizon.send(params, batch);
        } catch (Throwable e) {
            try {
                events.recover();
            } catch (IOException | ClassNotFoundException e1) {
                Logger.error(getClass(), e1.getMessage());
            }
        }
    }
}
