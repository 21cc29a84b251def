/*
 * Moves queued events to the Horizon API in batches. enqueue() stores an event. dispatch() takes
 * up to maxEventsToDispatch events, asks the user tracker for an identifier and token, and sends
 * the batch. A failed send registers the batch again.
 */
package com.selvoro.horizonclient

import android.util.Log
import java.io.IOException

class Dispatcher internal constructor(
  private val tenant: String,
  private val deviceGroup: String,
  private val userTracker: UserTracker,
  private val events: EventsRepository,
  internal val horizon: HorizonAPI,
  internal val maxEventsToDispatch: Int
) : WithHorizonEnvironment {

  /**
   * Logs the stored event count once, at construction.
   */
  init {
    Log.d("EventsRepository", "Started with (${events.asList().size}) events")
  }

  override var env: HorizonEnvironment
    get() = horizon.env
    set(newValue) {
      horizon.env = newValue
    }

  fun dispatch() {
    val current = this.events.nextAvailableEvents(limit = this.maxEventsToDispatch)
    // Returning here skips the user lookup when nothing is waiting.
    if (current.isEmpty()) return
    userTracker.getUser { identifier, token -> this.send(identifier, token, current) }
  }

  private fun send(identifier: String, token: String, batch: List<Event>) {
    try {
      this.horizon.send(
          this.tenant,
          this.deviceGroup,
          identifier,
          token,
          batch
      )
    } catch (e: Throwable) {
      e.printStackTrace()
      // Put the failed batch back into the queue
      try {
        // Errors while re-registering are only logged, so in that case the batch is not put back.
        this.events.register(*batch.toTypedArray())
      } catch (ioe: IOException) {
        Log.e(this::class.java.simpleName, ioe.message)
      } catch (cnfe: ClassNotFoundException) {
        Log.e(this::class.java.simpleName, cnfe.message)
      }
    }
  }

  fun enqueue(event: Event) {
    this.events.register(event)
  }

  fun isQueueEmpty() = !this.events.hasAvailableEvents()
}
