package com.selvoro.globoid.crossauth

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils

/**
 * Class that implements DeviceInfoProvider to provide device information for an
 * android device.
 *
 * @param context Context to be used to get device information.
 * */
class AndroidDeviceInfoProvider(context: Context) : DeviceInfoProvider {
    /**
     * The application context is kept so no activity is retained.
     */
    private val context = context.applicationContext
    override val sdkVersion = Build.VERSION.SDK_INT

    /**
     * Get an empirical device name based on the manufacturer, model and lock screen owner info.
     */
    override val deviceName: String
        get() {
            var manufacturer = Build.MANUFACTURER ?: ""
            val model = Build.MODEL ?: ""
            // The model is appended unless the manufacturer already starts with it, e.g. "Acme"
            // and "X1" give "Acme X1". An empty model is never appended.
            if (!manufacturer.startsWith(model)) {
                manufacturer += " $model"
            }
            val lockName: String? = Settings.Secure.getString(context.contentResolver, "lock_screen_owner_info")
            // A non-empty owner text yields e.g. "Acme X1 do <owner>".
            if (!TextUtils.isEmpty(lockName)) {
                return "$manufacturer do $lockName"
            }
            return manufacturer
        }

}
