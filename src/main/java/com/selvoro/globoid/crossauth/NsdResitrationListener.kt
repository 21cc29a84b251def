/*
 * Receives NsdManager callbacks about registering and unregistering a network service, and only
 * logs each one at debug level under the AuthTokenAutoDiscover tag. It keeps no state and takes no
 * further action on success or failure.
 */
package com.selvoro.globoid.crossauth

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log

class NsdResitrationListener : NsdManager.RegistrationListener {

    /**
     * Both failure callbacks put the service info in the log message, but not the errorCode.
     */
    override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
        Log.d("AuthTokenAutoDiscover", "onUnregistrationFailed: $serviceInfo")
    }

    override fun onServiceUnregistered(serviceInfo: NsdServiceInfo?) {
        Log.d("AuthTokenAutoDiscover", "onServiceUnregistered: $serviceInfo")
    }

    override fun onRegistrationFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
        Log.d("AuthTokenAutoDiscover", "onRegistrationFailed: $serviceInfo")
    }

    override fun onServiceRegistered(serviceInfo: NsdServiceInfo?) {
        Log.d("AuthTokenAutoDiscover", "onServiceRegistered: $serviceInfo")
    }
}
