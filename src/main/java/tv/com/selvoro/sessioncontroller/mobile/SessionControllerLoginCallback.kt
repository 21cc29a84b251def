/*
 * Receives the outcome of a login, signup or product authorization flow.
 */
package tv.com.selvoro.sessioncontroller.mobile

interface SessionControllerLoginCallback {

    fun sessionControllerDidLogin(serviceId: String)

    fun sessionControllerDidFailToLogin(error: Throwable?)

    fun sessionControllerDidCancelLogin()

}
