package com.selvoro.video.player.device

import android.provider.Settings
import android.support.annotation.Keep
import io.clappr.player.base.BaseObject

/**
 * This device's identity for the video services: udid is the device id (Settings.Secure.ANDROID_ID), null until
 * the player has a context.
 */
@Keep
object DeviceData {

    /**
     * Read on every access, never cached; null while BaseObject.context is unset.
     */
    val udid: String?
        get() = BaseObject.context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }
}
