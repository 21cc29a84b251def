/*
 * Saves the event collection as one Java-serialized object in a private app file and reads it
 * back. Each persist replaces the whole file with the current collection. recover fails with
 * FileNotFoundException until persist has run once.
 */
package com.selvoro.horizonclient

import android.content.Context
import java.io.FileNotFoundException
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class FileEventsStorage(private val context: Context) : EventsStorage {
    @Throws(IOException::class)
    override fun persist(events: Collection<Event>) {
        val os = context.openFileOutput(path(), Context.MODE_PRIVATE)
        val oos = ObjectOutputStream(os)
        oos.writeObject(events)
        oos.flush()
        oos.close()
        os.close()
    }

    @Throws(IOException::class, ClassNotFoundException::class, FileNotFoundException::class)
    override fun recover(): Collection<Event> {
        val os = context.openFileInput(path())
        val ois = ObjectInputStream(os)
        val events = ois.readObject()
        ois.close()
        os.close()
        // Element types are not checked here; a wrong element type only fails when an element is
        // used.
        @Suppress("UNCHECKED_CAST")
        return events as Collection<Event>
    }

    /**
     * The name comes from the runtime class, so a subclass reads and writes a different file.
     */
    private fun path() = "storage-${this::class.simpleName}"
}
