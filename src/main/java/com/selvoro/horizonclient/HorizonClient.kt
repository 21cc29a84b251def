/*
 * Wraps a dispatcher and a ticker to send events in the background. send builds an Event, adds it
 * to the dispatcher's queue and restarts the ticker. Each tick asks the dispatcher to dispatch. A
 * tick that finds the queue empty stops the ticker, and the next send starts it again. The
 * environment property reads and writes the dispatcher's env.
 */
package com.selvoro.horizonclient

import android.util.Log

class HorizonClient(private val dispatcher: Dispatcher, private val ticker: EventsTicker) :
    WithHorizonEnvironment {
    constructor(
        tenant: String,
        deviceGroup: String,
        userTracker: UserTracker,
        storage: EventsStorage,
        client: RestClient,
        ticker: EventsTicker,
        identifier: String
    ) : this(
        Dispatcher(
            tenant,
            deviceGroup,
            userTracker,
            EventsRepository(
                storage,
                MAX_RETAINED_EVENTS,
                EVENTS_EXPIRY_IN_MINUTES
            ),
            HorizonAPI(client, identifier),
            MAX_EVENTS_TO_DISPATCH
        ),
        ticker
    )

    override var env: HorizonEnvironment
        get() = dispatcher.env
        set(value) {
            dispatcher.env = value
        }

    init {
        // Runs at construction, so the tick handler is registered and the ticker is started before
        // any send.
        prepareTicker(ticker)
    }

    fun send(
        id: String,
        version: String,
        contentType: String,
        url: String,
        properties: Map<String, Any>
    ) {
        val e = Event(
            id,
            version,
            contentType,
            url,
            properties.toMap(),
            VERSION
        )
        dispatcher.enqueue(e)
        // Starting a ticker that is already running throws. That exception is dropped silently,
        // and any other failure is only logged, so the event stays queued either way.
        try {
            ticker.start(DISPATCH_INTERVAL_MILLIS)
        } catch (e: Throwable) {
            if ((e !is AndroidEventsTicker.TickerAlreadyRunningException)) {
                Log.d("HorizonClient", "failed to start: ${e.message}")
            }
        }
    }

    private fun prepareTicker(ticker: EventsTicker) {
        ticker.onTick {
            // The stop is requested before dispatch, so dispatch still runs on this tick.
            if (dispatcher.isQueueEmpty()) {
                Log.d("HorizonClient", "Auto stop")
                ticker.stop()
            }
            dispatcher.dispatch()
        }
        ticker.start(DISPATCH_INTERVAL_MILLIS)
    }

    companion object {
        const val VERSION = "0.3.0"
        const val MAX_EVENTS_TO_DISPATCH = 20
        const val MAX_RETAINED_EVENTS = 200
        const val EVENTS_EXPIRY_IN_MINUTES = 60
        /**
         * 10000 ms gives a 10-second gap between ticks.
         */
        const val DISPATCH_INTERVAL_MILLIS = 10000L
    }
}
