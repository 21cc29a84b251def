package com.selvoro.globoid.crossauth

import android.annotation.TargetApi
import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.github.druk.dnssd.BrowseListener
import com.github.druk.dnssd.DNSSDBindable
import com.github.druk.dnssd.DNSSDService
import com.github.druk.dnssd.ResolveListener
import java.net.ServerSocket

/**
 * Class that implements {@link AuthTokenAutoDiscover} using Multicast DNS.
 * @property context the context used to create {@link NsdManager} service nd {@link DNSSDBindable}
 * @property provider the {@link DeviceInfoProvider} used to retrieve a device name
 *
 */
@TargetApi(16)
class AuthTokenMDNSDiscover(context: Context, val provider: DeviceInfoProvider) : AuthTokenAutoDiscover {
    companion object {
        const val TAG = "AuthTokenAutoDiscover"
        const val USER_CODE_ATTR = "userCode"
        const val PRODUCT_NAME_ATTR = "productName"
        const val SERVICE_ID_ATTR = "serviceId"
        /**
         * Browsing uses the same type as registration, so devices running this class find each
         * other.
         */
        private const val SERVICE_TYPE = "_GloboIDCrossAuth._tcp"
    }

    private val nsdManager: NsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
    private var registrationListener = NsdResitrationListener()
    private val dnssd: DNSSDBindable = DNSSDBindable(context.applicationContext)
    private var browseService: DNSSDService? = null

    /**
     *  Register some token so other devices in the LAN can auto discover that token and authenticate
     *  using it using MDNS.
     */
    @TargetApi(21)
    override fun registerService(productName: String, authToken: CrossAuthToken, serviceId: Int) {
        val info = NsdServiceInfo().apply {
            serviceType = SERVICE_TYPE
            serviceName = provider.deviceName
            // Port 0 makes the OS pick a free port; only that number is advertised.
            port = ServerSocket(0).localPort
            setAttribute(USER_CODE_ATTR, authToken.userCode)
            setAttribute(PRODUCT_NAME_ATTR, productName)
            // TXT values are strings, so the id is sent as text and parsed back when resolved.
            setAttribute(SERVICE_ID_ATTR, serviceId.toString())
        }
        // Unregistering needs the listener instance used to register, so it must run before that
        // listener is replaced.
        unregisterService()
        // A fresh listener each time, since NsdManager rejects a listener that is already in use.
        registrationListener = NsdResitrationListener()
        nsdManager.registerService(info, NsdManager.PROTOCOL_DNS_SD, registrationListener)
    }

    /**
     *  Unregister previously registered service with MDNS.
     */
    @TargetApi(16)
    override fun unregisterService() {
        // NsdManager throws IllegalArgumentException for a listener that was never registered,
        // such as on the first call, so registerService can always call this first.
        try {
            nsdManager.run { unregisterService(registrationListener) }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     *  Start waiting for other services to appear in the LAN using MDNS. Once a service is found, its information
     *  will be send back using an callback.
     *  @property callback the callback to be executed once the target service is found
     */
    @TargetApi(21)
    override fun waitForService(callback: (String, String, Int) -> Unit) {
        // Only one browse runs at a time; the earlier one is stopped before its handle is
        // replaced.
        stopWaitingForService()
        browseService = dnssd.browse(SERVICE_TYPE, object : BrowseListener {
            override fun serviceFound(browser: DNSSDService?, flags: Int, ifIndex: Int, serviceName: String?, regType: String?, domain: String?) {
                if (serviceName == null || regType == null || domain == null) {
                    return
                }
                resolveService(flags, ifIndex, serviceName, regType, domain, callback)
            }

            override fun serviceLost(browser: DNSSDService?, flags: Int, ifIndex: Int, serviceName: String?, regType: String?, domain: String?) {
            }

            override fun operationFailed(service: DNSSDService?, errorCode: Int) {}
        })
    }

    /**
     *  Stop waiting for services to appear using MDNS.
     */
    override fun stopWaitingForService() {
        browseService?.stop()
    }

    /**
     *  Resolve a found service in local area network to get informations about the service like
     *  user code, product and service id.
     *  @property flags Algorithm specific behaviour
     *  @property ifIndex Interface to which service is bound, or 0 if should be resolved over all
     *                    interfaces.
     *  @property serviceName An appropriate service name.
     *  @property regType The service type followed by the protocol, separated by a dot.
     *  @property domain If the domain is empty string (the recommended behavior), the name is
     *                   resolved in the default registration domains for all available interfaces.
     *  @property callback Callback to be notified about service resolved
     */
    private fun resolveService(flags: Int, ifIndex: Int, serviceName: String, regType: String,
                               domain: String, callback: (String, String, Int) -> Unit) {
        dnssd.resolve(flags, ifIndex, serviceName, regType, domain, object : ResolveListener {
            override fun serviceResolved(resolver: DNSSDService?, flags: Int, ifIndex: Int, fullName: String?, hostName: String?, port: Int, txtRecord: MutableMap<String, String>?) {
                // The callback fires only when all three attributes exist and the id parses as an
                // Int: "12" gives 12, "abc" is dropped. Arguments are passed as product, user
                // code, id.
                txtRecord?.let { txt ->
                    txt[USER_CODE_ATTR]?.let { userCode ->
                        txt[PRODUCT_NAME_ATTR]?.let { product ->
                            txt[SERVICE_ID_ATTR]?.let { serviceId ->
                                serviceId.toIntOrNull()?.let { id -> callback(product, userCode, id) }
                            }
                        }
                    }
                }
            }

            override fun operationFailed(service: DNSSDService?, errorCode: Int) {}
        })
    }

}
