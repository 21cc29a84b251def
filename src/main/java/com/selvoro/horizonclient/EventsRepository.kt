/*
 * Keeps pending events in a thread-safe queue capped at maxEvents and writes the whole queue to
 * storage after each change. Construction reloads the stored events; nextAvailableEvents drops
 * expired ones, then removes and returns up to limit events from the head.
 */
package com.selvoro.horizonclient

import java.util.Calendar
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.PriorityBlockingQueue

class EventsRepository constructor(private val storage: EventsStorage, private val maxEvents: Int, private val expiryMinutes: Int) {
    private val events: Queue<Event> = ConcurrentLinkedQueue()
    init { recover() }

    fun register(vararg batch: Event) {
        // The oldest events are dropped until the batch fits within maxEvents.
        while (events.isNotEmpty() && events.size + batch.size > maxEvents) {
            events.remove()
        }
        events.addAll(batch)
        persist(events)
    }

    /**
     * With expiryMinutes 30 at 12:00, an event created at 11:30 exactly is dropped; limit 3 with
     * two events left returns two, because the extra poll gives null and mapNotNull skips it.
     */
    fun nextAvailableEvents(limit: Int): List<Event> {
        val expired = Calendar.getInstance()
            .also { it.add(Calendar.MINUTE, -expiryMinutes) }
        // every event that is not newer than the expiry limit is discarded
        events.removeAll(
            events.filterNot { it.createdAt().after(expired) }
        )
        val eventsToSend =
            (0 until limit).mapNotNull { events.poll() }
        persist(events)
        return eventsToSend
    }

    fun hasAvailableEvents() = events.isNotEmpty()

    fun asList(): List<Event> {
        return ArrayList(events)
    }

    /**
     * Storage errors are only printed, so register and nextAvailableEvents never fail on a write.
     */
    internal fun persist(events: Queue<Event>) {
        try {
            storage.persist(events)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * If the read fails, for example because nothing was stored yet, the error message is printed
     * and the queue stays empty.
     */
    internal fun recover() = try {
        val recoveredEvents = PriorityBlockingQueue(storage.recover())
        events.clear()
        events.addAll(recoveredEvents)
    } catch (t: Throwable) {
        println(t.message)
    }
}
