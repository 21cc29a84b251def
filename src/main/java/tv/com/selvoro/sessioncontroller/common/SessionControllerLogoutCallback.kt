/*
 * Receives a single notice once a session controller's logout has finished.
 */
package tv.com.selvoro.sessioncontroller.common

interface SessionControllerLogoutCallback {

    fun sessionControllerDidFinishLogout()
}
