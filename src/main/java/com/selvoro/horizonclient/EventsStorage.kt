/*
 * Contract for saving the pending events and reading them back; both calls may throw.
 */
package com.selvoro.horizonclient

import java.io.IOException

interface EventsStorage {
    @Throws(IOException::class)
    fun persist(events: Collection<Event>)
    @Throws(IOException::class, ClassNotFoundException::class)
    fun recover(): Collection<Event>
}
