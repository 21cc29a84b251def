package tv.com.selvoro.sessioncontroller.mobile.globoId

import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser

/**
 * Exactly one of these methods is expected per login or sign-up attempt; none is called if no
 * activity is available.
 */
interface GloboIdAuthAuthenticationCallback {
    /**
     * Notifies that an exception occurred in the login process.
     *
     * @param exception The exception occurred.
     */
    fun onFailure(exception: Throwable?)

    /** Notifies that the authentication process was canceled. */
    fun onCancel()

    /**
     * Notifies that the authentication process was completed with success.
     *
     * @param user The user
     */
    fun onCompleted(user: SessionUser?)
}
