package tv.com.selvoro.sessioncontroller.mobile.globoId

import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser

/** Interface representing GloboId user data methods. */
interface GloboIdAuthUserDataProtocol {
    /**
     * Gets the logged in user
     */
    fun getLoggedUser(): SessionUser?

    /**
     * Gets up to date user fetching it from GloboId SDK
     *
     * @param callback Callback to retrieve user or error
     */
    fun getUpdatedLoggedUser(callback: GloboIdAuthUserDataCallback)
}
