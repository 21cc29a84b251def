/*
 * Serializable record of one tracked action, stamped with a client version and a millisecond
 * timestamp taken at creation unless one is given. Events sort newest first and flatten to a map
 * keyed by field name.
 */
package com.selvoro.horizonclient

import java.io.Serializable
import java.util.Calendar

data class Event(
  val id: String,
  val version: String,
  val contentType: String,
  val url: String,
  val properties: Map<String, Any?>,
  val horizonClientVersion: String = "0.3.0",
  val actionTs: Long = Calendar.getInstance().timeInMillis
) : Serializable, Comparable<Event> {
  /**
   * Alternate constructor that takes the timestamp as a Calendar and stores its milliseconds.
   */
  constructor(
    id: String,
    version: String,
    contentType: String,
    url: String,
    properties: Map<String, Any?>,
    horizonClientVersion: String,
    createdAt: Calendar
  ) : this(
      id,
      version,
      contentType,
      url,
      properties,
      horizonClientVersion,
      createdAt.timeInMillis
  )

  fun createdAt(): Calendar = Calendar.getInstance().also { it.timeInMillis = this.actionTs }

  override fun compareTo(other: Event): Int {
    return when {
      // Descending by timestamp: an event at 200 ms compares as -1 against one at 100 ms, so it
      // sorts before it.
      this.actionTs > other.actionTs -> -1
      this.actionTs < other.actionTs -> 1
      else -> 0
    }
  }

  fun toMap(): Map<String, Any?> = mapOf(
      "id" to id,
      "version" to version,
      "contentType" to contentType,
      "url" to url,
      "properties" to properties,
      "horizonClientVersion" to horizonClientVersion,
      "actionTs" to actionTs
  )
}
