/*
 * Validates the stored session and refreshes the permission flags for the product's two services.
 * validateUser(callback) reads the saved access token and resolves it to a user through globoId.
 * It then runs the SessionUser overload, which requests both authorizations, saves them through
 * UserDataRepository.instance and fetches user data. Each path ends in exactly one callback:
 * finish, failure or session expiry. Expiry first logs out, which clears stored data and
 * permissions, and only then reports.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases

import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactoryProtocol
import tv.com.selvoro.sessioncontroller.tools.requests.authorization.AuthorizationApi
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.tv.repository.UserDataRepository
import tv.com.selvoro.sessioncontroller.tv.useCases.userData.UserDataInteractor

class UserValidationInteractor(val productService: ProductService, val globoId: GloboIdAuthProtocol, val apiFactory: ApiServiceFactoryProtocol) {

    // region instance variables
    internal val authorizationApiClient: AuthorizationApi = apiFactory.makeAuthorizationApi()
    internal val userDataInteractor = UserDataInteractor(productService, globoId, apiFactory)
    private val logoutInteractor = LogoutInteractor(globoId)
    // endregion

    fun validateUser(callback: SessionControllerUserValidationCallback) {

        // With no stored profile, or a profile without a token, validation fails with
        // UserNotFoundError and no service is contacted.
        val userSession = UserDataRepository.instance.getUserData()
        val glbId = userSession?.accessToken

        if (glbId != null) {
            validateUser(glbId, callback)
            return
        }

        callback.sessionControllerUserValidationDidFail(UserNotFoundError(null))
    }

    fun validateUser(user: SessionUser, callback: SessionControllerUserValidationCallback) {

        // Builds a Throwable whose message names the failing service ID and whose cause is the
        // original error, which may be null.
        val serviceError = { error: Throwable?, serviceName: String ->
            val serviceException = Throwable("Ocorreu um erro na requisição de permissão ao serviço $serviceName", error)
            callback.sessionControllerUserValidationDidFail(serviceException)
        }

        // The gLive request starts only inside the gsat callback, so the two calls run one after
        // the other. When both fail, only the gsat error is reported, because gsat is checked
        // first.
        authorizationApiClient.getAuthorization(productService.gsatServiceID, user.glbID) { gsatPermission, gsatError ->
            authorizationApiClient.getAuthorization(productService.gliveServiceID, user.glbID) { gLivePermission, gLiveError ->

                if (gsatPermission != null)
                    if (gLivePermission != null) {
                        // Permissions are saved before user data is requested, so they stay stored
                        // even if that request later fails.
                        savePermissionToUser(gsatPermission, gLivePermission)
                        userDataInteractor.requestUserData(user.glbID, userDataCallback(callback))
                    } else serviceError(gLiveError, productService.gliveServiceID)
                else serviceError(gsatError, productService.gsatServiceID)

            }
        }

    }

    private fun validateUser(glbId: String, callback: SessionControllerUserValidationCallback) {
        globoId.getUserFromGlbId(glbId) { globoIdUser, globoIdError ->
            if (globoIdUser != null) {
                // The resolved user is validated by a new interactor built from the same
                // dependencies, not by this instance.
                val userValidationInteractor = UserValidationInteractor(productService, globoId, apiFactory)
                userValidationInteractor.validateUser(globoIdUser, callback)
            } else if (globoIdError == null || globoIdError is UserNotFoundError) {
                expireSession(callback)
            } else {
                callback.sessionControllerUserValidationDidFail(globoIdError)
            }
        }
    }

    internal fun userDataCallback(callback: SessionControllerUserValidationCallback): SessionControllerUserDataCallback = object : SessionControllerUserDataCallback {
        override fun sessionControllerDidRequestUserData(newUser: UserDataModel) {
            callback.sessionControllerUserValidationDidFinish()
        }

        override fun sessionControllerDidFailToRequestUserData(error: Throwable?) {
            // Only UserNotFoundError expires the session. Any other failure still reports
            // validation as finished, with the permissions already saved by then.
            if (error is UserNotFoundError) expireSession(callback)
            else callback.sessionControllerUserValidationDidFinish()
        }
    }

    internal fun savePermissionToUser(gsatPermission: Boolean, gLivePermission: Boolean) {
        UserDataRepository.instance.saveHasPermission(productService.gsatServiceID, gsatPermission)
        UserDataRepository.instance.saveHasPermission(productService.gliveServiceID, gLivePermission)
    }

    /**
     * LogoutInteractor fires its callback synchronously, so sessionControllerUserSessionDidExpired
     * runs before expireSession returns.
     */
    private fun expireSession(callback: SessionControllerUserValidationCallback) {
        logoutInteractor.logout(object : SessionControllerLogoutCallback {
            override fun sessionControllerDidFinishLogout() {
                callback.sessionControllerUserSessionDidExpired()
            }
        })
    }

}
