package com.selvoro.video.player.util

import android.support.annotation.Keep

/**
 * The option that chooses the player's environment (Environment): "production" (the default), "dev", "test",
 * "internal" or "internalDev".
 */
@Keep
enum class EnvironmentOption(val value: String) {
    /**
     * Its value is the key under which fromOptions looks up the environment's name.
     */
    ENVIRONMENT("environment")
}
