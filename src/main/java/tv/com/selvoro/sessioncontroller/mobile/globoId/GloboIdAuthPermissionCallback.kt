package tv.com.selvoro.sessioncontroller.mobile.globoId

/**
 * The result is one of three: authorized, not authorized, or failure; the failure exception from
 * GloboIdAuth is never null.
 */
interface GloboIdAuthPermissionCallback {
    /**
     * Notifies that the users was authorized.
     */
    fun onAuthorized()

    /**
     * Notifies that the users was not authorized.
     */
    fun onNotAuthorized()

    /**
     * Notifies that an exception occurred in the permission check process.
     *
     * @param exception The exception occurred.
     */
    fun onFailure(exception: Throwable?)
}
