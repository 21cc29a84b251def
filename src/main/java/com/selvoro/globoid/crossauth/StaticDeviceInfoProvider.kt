/*
 * Returns the fixed device name and SDK version given at construction.
 */
package com.selvoro.globoid.crossauth

data class StaticDeviceInfoProvider(
        override val deviceName: String,
        override val sdkVersion: Int)
    : DeviceInfoProvider
