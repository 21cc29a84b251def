package com.selvoro.globoid.crossauth

/**
 *  Interface that represents a service auto discoverable in local area network.
 */
interface AuthTokenAutoDiscover {

    /**
     *  Register some token so other devices in the LAN can auto discover that token and authenticate
     *  using it.
     */
    fun registerService(productName: String, authToken: CrossAuthToken, serviceId: Int)

    /**
     *  Unregister previously registered service.
     */
    fun unregisterService()

    /**
     *  Start waiting for other services to appear in the LAN. Once a service is found, its information
     *  will be send back using a callback.
     *  @property callback the callback to be executed once the target service is found
     */
    fun waitForService(callback: (String, String, Int) -> Unit)

    /**
     *  Stop waiting for other services to appear.
     */
    fun stopWaitingForService()

}
