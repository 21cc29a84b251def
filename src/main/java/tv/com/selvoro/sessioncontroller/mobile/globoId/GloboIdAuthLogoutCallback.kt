package tv.com.selvoro.sessioncontroller.mobile.globoId

/**
 * Either onLoggedOut or onFailure is called, and neither is called when no activity is available.
 */
interface GloboIdAuthLogoutCallback {
    /**
     * Notifies that the user was logged out with success.
     */
    fun onLoggedOut()


    /**
     * Notifies that an exception occurred in the logout process.
     *
     * @param exception The exception occurred.
     */
    fun onFailure(exception: Throwable?)
}
