package com.selvoro.video.player.plugin.container.ga

import android.support.annotation.Keep

/**
 * The GA video actions (event action "formattedName") and the metrics each hit carries (GASchema): START counts
 * the start and the load time, PLAY a seek and the load time, PAUSE / END / COMPLETE / MILESTONE the seconds
 * watched and the progress buckets, COMPLETE the completion; MILESTONE (each minute) is a non-interaction hit.
 */
@Keep
enum class GAAction(
    val formattedName: String,
    val nonIteractionEvent: Boolean = false,
    val trackStart: Boolean = false,
    val trackSecondsWatched: Boolean = false,
    val trackComplete: Boolean = false,
    val calculateBucket: Boolean = false,
    val trackSeek: Boolean = false,
    val trackLoading: Boolean = false
) {
    /**
     * GASchema reads these flags to pick the metrics of each hit.
     */
    START("start", trackStart = true, trackLoading = true),
    PLAY("play", trackSeek = true, trackLoading = true),
    PAUSE("pause", trackSecondsWatched = true, calculateBucket = true),
    /**
     * Only COMPLETE tracks completion. END reports the same watch metrics without it.
     */
    COMPLETE("complete", trackSecondsWatched = true, trackComplete = true, calculateBucket = true),
    END("end", trackSecondsWatched = true, calculateBucket = true),
    /**
     * Only MILESTONE is a non-interaction hit, so these periodic hits do not count as user
     * interaction in GA.
     */
    MILESTONE("milestone", nonIteractionEvent = true, trackSecondsWatched = true, calculateBucket = true)
}
