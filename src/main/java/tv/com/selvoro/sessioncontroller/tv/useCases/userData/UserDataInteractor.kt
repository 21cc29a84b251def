/*
 * Fetches user data on TV. A glbID is first resolved to a SessionUser through the
 * GloboIdAuthProtocol lookup, and that user is then handed to the base class's provider request.
 * Both provider outcomes repeat the lookup before the base handling runs. Any failed lookup is
 * reported to the callback instead. The UserDataRepository singleton serves the stored model, and
 * persistUserData writes new models to it.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.userData

import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError
import tv.com.selvoro.sessioncontroller.domain.UserProviderResponseModel
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactoryProtocol
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUserDataInteractor
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.tv.repository.UserDataRepository

/**
 * apiFactory is used only to build the provider API passed to the base class.
 */
class UserDataInteractor(override val productService: ProductService, val globoId: GloboIdAuthProtocol, apiFactory: ApiServiceFactoryProtocol) :
        SessionUserDataInteractor(productService, apiFactory.makeProviderApi()) {


    fun currentUserData(): UserDataModel? {
        return UserDataRepository.instance.getUserData()
    }

    fun requestUserData(callback: SessionControllerUserDataCallback) {
        // The stored model's accessToken is passed as the glbID to the overload below. With no
        // stored model or a null token, the request fails at once with UserNotFoundError(null).
        val accessToken = UserDataRepository.instance.getUserData()?.accessToken
        if (accessToken != null) {
            requestUserData(accessToken, callback)
        } else {
            callback.sessionControllerDidFailToRequestUserData(UserNotFoundError(null))
        }
    }


    // In tv, we receive only the glbID
    fun requestUserData(glbId: String, callback: SessionControllerUserDataCallback) {
        // Only a successful lookup reaches the SessionUser overload of requestUserData; failures
        // go straight to the callback.
        globoUser(glbId, callback) { user ->
            requestUserData(user, callback)
        }
    }

    override fun providerRequestOnSuccess(response: UserProviderResponseModel, user: SessionUser, callback: SessionControllerUserDataCallback) {
        // Both provider outcomes look the user up again by glbID before the base handling runs, so
        // a failed lookup replaces the provider result with its error or UserNotFoundError.
        globoUser(user.glbID, callback) {
            super.providerRequestOnSuccess(response, user, callback)
        }
    }

    override fun providerRequestOnError(error: Throwable?, user: SessionUser, callback: SessionControllerUserDataCallback) {
        globoUser(user.glbID, callback) {
            super.providerRequestOnError(error, user, callback)
        }
    }

    override fun persistUserData(userDataModel: UserDataModel, withError: Throwable?) {
        // withError is ignored, so the model is saved even when an error comes with it.
        UserDataRepository.instance.saveUserData(userDataModel)
    }


    // region aux
    private fun globoUser(glbId: String, callback: SessionControllerUserDataCallback, handler: (SessionUser) -> Unit) {
        // A lookup error is passed on; a null user without one is reported as UserNotFoundError
        // for this glbID.
        globoId.getUserFromGlbId(glbId) { user, error ->
            if (user != null) {
                handler(user)
            } else {
                callback.sessionControllerDidFailToRequestUserData(error ?: UserNotFoundError(glbId))
            }
        }
    }
    // endregion
}
