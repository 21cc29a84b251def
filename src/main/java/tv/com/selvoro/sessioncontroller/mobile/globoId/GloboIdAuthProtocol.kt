package tv.com.selvoro.sessioncontroller.mobile.globoId

/** Interface representing GloboId authentication methods. */
interface GloboIdAuthProtocol : GloboIdAuthUserDataProtocol {
    /**
     * Initiates Login
     *
     * @param serviceId The service ID to log in.
     * @param callback The callback to receive the Auth result.
     */
    fun logIn(serviceId: String, callback: GloboIdAuthAuthenticationCallback)

    /**
     * Displays the terms of use
     *
     * @param serviceId The service ID to log in.
     * @param callback The callback to receive the Auth result.
     */
    fun displayTermsOfUse(serviceId: String, callback: GloboIdAuthAuthenticationCallback)

    /**
     * Initiates Sign Up
     *
     * @param serviceId The service ID to log in.
     * @param callback The callback to receive the Auth result.
     */
    fun signUp(serviceId: String, callback: GloboIdAuthAuthenticationCallback)

    /**
     * Initiates LogOut
     *
     * @param callback The callback to receive the Auth result.
     */
    fun logOut(callback: GloboIdAuthLogoutCallback)

    /**
     * Checks if the currently logged in user is authorized to use the service
     *
     * @param serviceId The service ID.
     * @param callback The callback to receive the GloboId authorization result.
     */
    fun userHasPermissionToService(serviceId: String, callback: GloboIdAuthPermissionCallback)

    /**
     * Activate remote device
     *
     * @param serviceId The service id
     */
    fun acivateRemoteDevice(serviceId: String)
}
