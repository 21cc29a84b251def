/*
 * Stores events in an app-private file through Java serialization. persist writes the list as a
 * single Object array and replaces the previous file. recover reads that array back and copies it
 * into an Event array. Both methods use the name from path(), so they always refer to the same
 * file.
 */
package com.selvoro.globoidsdk.eventtracker;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

class FileEventsStorage implements EventsStorage {

    private final Context context;

    FileEventsStorage(Context context) {
        this.context = context;
    }

    @Override
    public void persist(List<Event> events) throws IOException {
        // MODE_PRIVATE truncates the existing file, so each persist replaces the previous
        // snapshot.
        FileOutputStream file = context.openFileOutput(path(), Context.MODE_PRIVATE);
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(file);
        objectOutputStream.writeObject(events.toArray());
        objectOutputStream.flush();
        objectOutputStream.close();
        file.close();
    }

    @Override
    public List<Event> recover() throws IOException, ClassNotFoundException {
        // Throws FileNotFoundException, which is an IOException, when nothing has been persisted
        // yet.
        FileInputStream file = context.openFileInput(path());
        ObjectInputStream objectInputStream = new ObjectInputStream(file);
        Object[] obj = (Object[]) objectInputStream.readObject();
        objectInputStream.close();
        file.close();
        // The typed copy throws ArrayStoreException if any stored element is not an Event.
        return Arrays.asList(Arrays.copyOf(obj, obj.length, Event[].class));
    }

    private String path() {
        // The name comes from the class's generic superclass, which is Object here, so it stays
        // the same across calls and instances.
        return String.valueOf(getClass().getGenericSuperclass());
    }
}
