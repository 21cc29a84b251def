package com.selvoro.video.player.util

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

/**
 * The mode is read on every call; nothing is cached.
 */
object DeviceUtils {

    /** True when the device runs in television mode (Android TV); false without a context. */
    fun isRunningInAndroidTv(context: Context?): Boolean =
        (context?.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType ==
            Configuration.UI_MODE_TYPE_TELEVISION
}
