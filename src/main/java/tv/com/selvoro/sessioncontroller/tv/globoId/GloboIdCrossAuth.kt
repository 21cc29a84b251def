/*
 * Adapts CrossAuthService to GloboIdAuthProtocol. Each protocol call is forwarded to the service,
 * and each token or user result is converted before the caller's callback runs. On login, the
 * token is converted into the service's type first, and the reply is converted back.
 */
package tv.com.selvoro.sessioncontroller.tv.globoId

import com.selvoro.globoid.crossauth.CrossAuthService
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.UserDataModelFactory
import tv.com.selvoro.sessioncontroller.tv.useCases.userData.makeSessionUser

/**
 * Wrapper arround functionality of [CrossAuthService]
 */
class GloboIdCrossAuth(val globoId: CrossAuthService) : GloboIdAuthProtocol {

    /**
     * The mapper has no fields, so one instance serves every call.
     */
    private val mapper = GloboIdCrossAuthMapper()

    override fun getUserFromGlbId(glbId: String, callback: (SessionUser?, Exception?) -> Unit) {

        // If the service returns no user, the callback gets a null user and still receives
        // whatever exception arrived.
        globoId.userService.getUser(glbId) { globoUser, exception ->
            globoUser?.let { user ->
                callback.invoke(UserDataModelFactory().makeSessionUser(user), exception)
            } ?: callback.invoke(null, exception)
        }
    }

    override fun requestAuthToken(serviceID: String, productName: String, callback: (GloboIdAuthToken?, Exception?) -> Unit) {
        // A null token from the service maps to null, so the callback receives (null, exception).
        globoId.requestAuthToken(serviceID, productName) { crossAuthToken, exception ->
            callback.invoke(mapper.makeGloboIdAuthTokenFromCrossAuthToken(crossAuthToken), exception)
        }
    }

    override fun login(serviceID: String, token: GloboIdAuthToken, callback: (GloboIdAuthToken?, Exception?) -> Unit) {
        // Converting the token turns a null userCode into an empty string and maps each status to
        // the status of the same name.
        globoId.tryLogin(serviceID, mapper.makeCrossAuthTokenFromGloboIdAuthToken(token)) { crossAuthToken, exception ->
            callback.invoke(mapper.makeGloboIdAuthTokenFromCrossAuthToken(crossAuthToken), exception)
        }
    }

    override fun logout(glbId: String?) {
        // A null glbId is handed to the service unchanged.
        globoId.logoutUser(glbId)
    }
}
