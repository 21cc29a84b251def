/*
 * Turns a signed-in user into a UserDataModel by looking up provider accounts for the user's
 * glbID, then hands the model to a persistence hook and a callback. requestUserData starts the
 * lookup, and the API callback routes to an overridable success or error handler. Both handlers
 * build the model through constructAndPersistUserData, which calls the abstract persistUserData
 * before returning. As a result, subclasses see each model before the callback fires.
 */
package tv.com.selvoro.sessioncontroller.tools.userData

import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.domain.UserProviderResponseModel
import tv.com.selvoro.sessioncontroller.tools.requests.provider.UserProviderApi

abstract class SessionUserDataInteractor(
    open val productService: ProductService,
    open val providerApiClient: UserProviderApi
) {

    private val userDataFactory = UserDataModelFactory()

    protected fun requestUserData(user: SessionUser, callback: SessionControllerUserDataCallback) {
        createUserDataFromGloboUser(user, callback)
    }

    private fun createUserDataFromGloboUser(user: SessionUser, callback: SessionControllerUserDataCallback) {
        // A non-null response takes the success path even if an error is also supplied; only a
        // null response reaches the error handler.
        providerApiClient.getUserProvider(user.glbID) { responseModel, error ->
            if (responseModel != null) {
                providerRequestOnSuccess(responseModel, user, callback)
            } else {
                providerRequestOnError(error, user, callback)
            }
        }
    }

    protected open fun providerRequestOnSuccess(
        response: UserProviderResponseModel,
        user: SessionUser,
        callback: SessionControllerUserDataCallback
    ) {
        val userData = constructAndPersistUserData(user, response)
        callback.sessionControllerDidRequestUserData(userData)
    }

    protected open fun providerRequestOnError(
        error: Throwable?,
        user: SessionUser,
        callback: SessionControllerUserDataCallback
    ) {
        // A "404" from the provider lookup still yields user data, just without a provider account
        if (error?.message == "404") {
            val userData = constructAndPersistUserData(user, null)
            callback.sessionControllerDidRequestUserData(userData)
        } else {
            // Even on failure a model without a provider account is persisted, and the original
            // error is passed as the cause of a new Throwable.
            constructAndPersistUserData(user, null, Throwable(error))
            callback.sessionControllerDidFailToRequestUserData(error)
        }
    }

    protected fun constructAndPersistUserData(
        user: SessionUser,
        providerResponse: UserProviderResponseModel?,
        withError: Throwable? = null
    ): UserDataModel {
        // The provider response is filtered by the product's gsatServiceID, so only an account
        // with a channel for that service yields an authorizer.
        val userDataModel = userDataFactory.makeUserDataModel(
            serviceID = productService.gsatServiceID,
            user = user,
            providerResponse = providerResponse
        )
        persistUserData(userDataModel, withError)
        return userDataModel
    }

    abstract fun persistUserData(userDataModel: UserDataModel, withError: Throwable?)
}
