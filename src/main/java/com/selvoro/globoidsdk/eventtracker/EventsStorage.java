/*
 * Abstraction that EventsRepository uses to save its whole event list after each change and to
 * read it back on recover.
 */
package com.selvoro.globoidsdk.eventtracker;

import java.io.IOException;
import java.util.List;

interface EventsStorage {

    void persist(List<Event> events) throws IOException;

    List<Event> recover() throws IOException, ClassNotFoundException;

}
