@file:JvmName("TimeFormatter")

package com.selvoro.video.player.plugin.control

// Formats seconds as [hh:]mm:ss, showing hours only when there are any
fun formatTime(seconds: Double): String {
    // Fractions are truncated toward zero, so 59.9 prints as 00:59.
    val s = seconds.toInt()

    val hour = String.format("%02d", s / 3600)
    val minute = String.format("%02d", s / 60 % 60)
    val second = String.format("%02d", s % 60 % 60)

    var timeString = ""

    // Example: 3725 gives 01:02:05, while 125 gives 02:05 with no hour part.
    if (s / 3600 > 0) {
        timeString += "$hour:"
    }

    return timeString + "$minute:$second"
}
