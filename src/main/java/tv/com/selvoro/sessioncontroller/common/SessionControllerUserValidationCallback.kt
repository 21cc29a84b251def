/*
 * Receives the outcome of user validation: the session expired, validation finished, or it failed
 * with an error.
 */
package tv.com.selvoro.sessioncontroller.common

interface SessionControllerUserValidationCallback {

    fun sessionControllerUserSessionDidExpired()

    fun sessionControllerUserValidationDidFinish()

    fun sessionControllerUserValidationDidFail(error: Throwable)
}
