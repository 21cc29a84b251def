/*
 * Holds one tracked event: creation time, object, operation, product and string attributes, always
 * including the SDK version. Equality and hashing use the content fields and ignore the time,
 * while ordering uses only the time, newest first.
 */
package com.selvoro.globoidsdk.eventtracker;

import com.selvoro.globoidsdk.GloboIDSDK;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class Event implements Serializable, Comparable<Event> {
    private Calendar createdAt;
    private String object;
    private String operation;
    private String product;
    private Map<String, String> attributes;
    private static final String SDK_VERSION_KEY = "sdkversion";

    Event(Calendar createdAt, String object, String operation, String product, Map<String, String> attributes) {
        this.createdAt = createdAt;
        this.object = object;
        this.operation = operation;
        this.product = product;
        // Copies the caller's map so later changes to it do not reach the event; the version key
        // is put last and replaces any caller value under sdkversion.
        this.attributes = new HashMap<>();
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
        this.attributes.put(SDK_VERSION_KEY, GloboIDSDK.VERSION);
    }

    public Calendar getCreatedAt() {
        return createdAt;
    }

    public String getObject() {
        return object;
    }

    public String getOperation() {
        return operation;
    }

    public String getProduct() {
        return product;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        // Prints createdAt as epoch milliseconds.
        return "Event{" +
                "createdAt=" + createdAt.getTimeInMillis() +
                ", object='" + object + '\'' +
                ", operation='" + operation + '\'' +
                ", product='" + product + '\'' +
                ", attributes=" + attributes +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        // object, operation and product are dereferenced without null checks, so equals and
        // hashCode assume they are set.
        if (!object.equals(event.object)) return false;
        if (!operation.equals(event.operation)) return false;
        if (!product.equals(event.product)) return false;
        if (!attributes.equals(event.attributes)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = object.hashCode();
        result = 31 * result + operation.hashCode();
        result = 31 * result + product.hashCode();
        result = 31 * result + attributes.hashCode();
        return result;
    }

    @Override
    public int compareTo(Event another) {
        // Later times sort first: with times 2000 and 1000 ms the 2000 event returns -1 and
        // precedes the other. Equal times return 0 even for events that are not equal.
        if (this.createdAt.getTimeInMillis() > another.getCreatedAt().getTimeInMillis())
            return -1;

        if (this.createdAt.getTimeInMillis() < another.getCreatedAt().getTimeInMillis())
            return 1;

        return 0;
    }
}
