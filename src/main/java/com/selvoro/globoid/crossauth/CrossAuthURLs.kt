/*
 * Builds the device-login endpoint URLs for a service ID, each one prefixed with the host of the
 * currently selected environment.
 */
package com.selvoro.globoid.crossauth

internal object CrossAuthURLs {
    /**
     * Changing this affects every URL built afterwards. It defaults to PROD.
     */
    var environment: Environment = Environment.PROD

    fun requestLogin(serviceID: String): String {
        val host = environment.flowHost
        return "$host/api/device/request-login/for/$serviceID"
    }

    fun authWithToken(serviceID: String): String =
        "${environment.flowHost}/api/device/auth-with-token/for/$serviceID"

    fun startActivation(serviceID: String): String =
        "${environment.flowHost}/api/device/start-activation/with/$serviceID"

    fun activate(serviceID: String): String =
        "${environment.flowHost}/api/device/activate/with/$serviceID"
}
