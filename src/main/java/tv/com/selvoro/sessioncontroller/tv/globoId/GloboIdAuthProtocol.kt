package tv.com.selvoro.sessioncontroller.tv.globoId

import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser

/**
 * Protocol Based on GloboId functionalities
 */
interface GloboIdAuthProtocol {

    /**
     * Validate GloboAuthToken
     * Retrieve User from GloboId
     *
     * @param glbId token used from device to retrieve user
     * @param callback will return up a [SessionUser?, Exception?]
     */
    fun getUserFromGlbId(glbId: String, callback: (SessionUser?, Exception?) -> Unit)

    /**
     * Retrieve the AuthUUID to be passed to GloboId for user validation
     *
     * @param serviceID used from GloboId to validate if it is a service used by client
     * @param productName used from client to identify his platform
     * @param callback will return up a [GloboIdAuthToken?, Exception?]
     */
    fun requestAuthToken(
        serviceID: String,
        productName: String,
        callback: (GloboIdAuthToken?, Exception?) -> Unit
    )

    /**
     * Refresh UserToken to validate AuthUUID into GloboId
     *
     * @param serviceID used from GloboId to validate if it is a service used by client
     * @param callback will return up a [GloboIdAuthToken?, Exception?]
     */
    fun login(serviceID: String, token: GloboIdAuthToken, callback: (GloboIdAuthToken?, Exception?) -> Unit)

    /**
     * Ends the user session in GloboId
     *
     * @param glbId the session to end at the login service, when known
     */
    fun logout(glbId: String?)
}
