/*
 * Buffers events in a concurrent queue capped at maxEvents and writes a full snapshot to the
 * EventsStorage after each change. register appends an event and persists. nextAvailableEvents
 * drains the queue from its head: it returns up to the requested number of events that are still
 * fresh, discards the expired ones it passes over, and persists what remains. recover replaces the
 * queue contents with the list held in storage.
 */
package com.selvoro.globoidsdk.eventtracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Queue/Repository to store {@link Event}s until {@link HorizonBatchService} consumes them.
 * Keeps at most {@link EventsRepository#maxEvents} in memory and persists them through an {@link EventsStorage}.
 */
class EventsRepository {

    private final int maxEvents;
    private final int expiryMinutes;
    private final Queue<Event> events;
    private final EventsStorage storage;

    EventsRepository(EventsStorage storage, int maxEvents, int expiryMinutes) {
        this.maxEvents = maxEvents;
        this.expiryMinutes = expiryMinutes;
        this.events = new ConcurrentLinkedQueue<>();
        this.storage = storage;
    }

    int getMaxEvents() {
        return maxEvents;
    }

    void register(String product, String object, String operation, Map<String, String> attributes) throws IOException {
        Calendar calendar = Calendar.getInstance();
        Event event = new Event(calendar, product, object, operation, attributes);
        // Eviction happens only at exact equality: with maxEvents 100 and 100 queued, the head is
        // dropped before the 101st event is added.
        if (events.size() == maxEvents) {
            events.remove();
        }

        events.add(event);
        persist();
    }

    List<Event> nextAvailableEvents(final int quantity) throws IOException {
        Calendar dueDate = Calendar.getInstance();
        // The cutoff is now minus expiryMinutes, so with 60 an event created 61 minutes ago fails
        // the after check below.
        dueDate.add(Calendar.MINUTE, -expiryMinutes);
        return nextAvailableEvents(quantity, dueDate);
    }

    private List<Event> nextAvailableEvents(final int quantity, final Calendar dueDate) throws IOException {
        // The limit is clamped to the size at call time, e.g. quantity 10 with 4 queued gives 4.
        final int finalLimit = quantity > events.size() ? events.size() : quantity;
        return new ArrayList<Event>() {{
            int count = 0;
            Iterator<Event> iterator = EventsRepository.this.events.iterator();
            while (iterator.hasNext()) {
                Event next = iterator.next();
                // This check comes before the removal below, so the event reached once the limit
                // is hit stays queued for a later call.
                if (count == finalLimit) {
                    break;

                }
                if (next.getCreatedAt() != null && next.getCreatedAt().after(dueDate)) {
                    add(next);
                    count++;
                }

                // Every visited event is removed, including null-dated or expired ones that were
                // not returned, so those are discarded for good.
                EventsRepository.this.events.remove(next);
            }
            EventsRepository.this.persist();
        }};
    }

    boolean hasAvailableEvents() {
        return !events.isEmpty();
    }

    private void persist() throws IOException {
        this.storage.persist(new ArrayList<Event>(events));
    }

    EventsRepository recover() throws IOException, ClassNotFoundException {
        // The stored list replaces whatever is in memory, and nothing is persisted here, so the
        // file stays as it was read.
        PriorityBlockingQueue<Event> recovering = new PriorityBlockingQueue<>(this.storage.recover());
        events.clear();
        events.addAll(recovering);
        return this;
    }

    /**
     * Returns a snapshot copy, so callers cannot change the queue through it.
     */
    List<Event> asList() {
        return new ArrayList<Event>(events);
    }
}
