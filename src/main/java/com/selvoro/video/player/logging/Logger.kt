package com.selvoro.video.player.logging

import android.util.Log

/**
 * The player's logger, over android.util.Log. The tag is the caller's name (a plugin's name, which may be
 * null: then "Player"). log/i/info write at info level, d/debug at debug, warn at warning, error at error.
 */
object Logger {

    private const val DEFAULT_TAG = "Player"

    /**
     * A null tag, such as a plugin without a name, logs under "Player".
     */
    private fun tag(tag: String?) = tag ?: DEFAULT_TAG

    /**
     * The same as info. JvmOverloads gives Java callers the form without a throwable.
     */
    @JvmStatic
    @JvmOverloads
    fun log(tag: String?, message: String, throwable: Throwable? = null) = info(tag, message, throwable)

    @JvmStatic
    fun i(tag: String?, message: String) = info(tag, message)

    @JvmStatic
    fun d(tag: String?, message: String) = debug(tag, message)

    @JvmStatic
    @JvmOverloads
    fun info(tag: String?, message: String, throwable: Throwable? = null) {
        // The two-argument call passes a null throwable, so only the message is logged.
        Log.i(tag(tag), message, throwable)
    }

    @JvmStatic
    fun debug(tag: String?, message: String) {
        Log.d(tag(tag), message)
    }

    @JvmStatic
    fun warn(tag: String?, message: String) {
        Log.w(tag(tag), message)
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String?, message: String, throwable: Throwable? = null) {
        Log.e(tag(tag), message, throwable)
    }
}
