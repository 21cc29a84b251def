/*
 * Exposes a device name and an integer SDK version to whoever reads them.
 */
package com.selvoro.globoid.crossauth

interface DeviceInfoProvider {
    val deviceName: String
    val sdkVersion: Int
}
