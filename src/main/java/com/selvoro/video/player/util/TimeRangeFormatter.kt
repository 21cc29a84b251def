/*
 * Turns milliseconds into a minute-range label, e.g. 150000 ms = 2.5 minutes, so the index stops
 * at 3, giving "02:01 - 03:00".
 */
package com.selvoro.video.player.util

object TimeRangeFormatter {
  fun formatDurationRange(durationInMs: Int): String {
    val limits = intArrayOf(0, 1, 2, 3, 4, 5, 7, 10)

    // x = index
    // (x-1) = previous time
    // x = limiter time

    val durationInM = durationInMs / 60000.0

    var index = 0
    // Zero or less stays at index 0; beyond 10 minutes runs past the end.
    while (index < limits.size && durationInM > limits[index]) {
      index++
    }

    return when (index) {
      0 -> "undefined"
      limits.size -> "10:01 +"
      else -> String.format("%02d:0%d - %02d:00", limits[index - 1], if (index != 0) 1 else 0, limits[index])
    }
  }

}
