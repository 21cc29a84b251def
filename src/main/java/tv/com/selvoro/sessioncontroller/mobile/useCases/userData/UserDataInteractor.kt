/*
 * Builds the mobile user data from the login SDK's user and the provider API given to
 * SessionUserDataInteractor, and stores the authorizer in UserDataRepository. currentUserData
 * answers from storage with no request, and returns null when no user is logged in.
 * requestUserData first refreshes the user through globoId and then runs the two-argument request.
 * requestUserDataWithoutRequestingUpdatedLoggedUser skips that refresh when the caller already
 * holds a SessionUser.
 */
package tv.com.selvoro.sessioncontroller.mobile.useCases.userData

import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthUserDataCallback
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthUserDataProtocol
import tv.com.selvoro.sessioncontroller.mobile.repository.UserDataRepository
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactoryProtocol
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUserDataInteractor

/**
 * User data on mobile: the login SDK's user plus the stored authorizer (provider account).
 */
internal class UserDataInteractor(
    override val productService: ProductService,
    val globoId: GloboIdAuthUserDataProtocol,
    apiFactory: ApiServiceFactoryProtocol
) : SessionUserDataInteractor(productService, apiFactory.makeProviderApi()) {

    /**
     * The repository is only asked when globoId has a logged user; otherwise the result is null.
     */
    fun currentUserData(): UserDataModel? =
        globoId.getLoggedUser()?.let { UserDataRepository.getInstance().getUserData(it) }

    /** Refreshes the SDK user first, then asks the provider API. */
    fun requestUserData(callback: SessionControllerUserDataCallback) {
        globoId.getUpdatedLoggedUser(object : GloboIdAuthUserDataCallback {
            override fun onGetUser(user: SessionUser) {
                // The refreshed user goes to the same two-argument request that the other entry
                // point uses.
                requestUserData(user, callback)
            }

            override fun onFailure(exception: Throwable?) {
                // A failed refresh ends here: the callback gets the exception and the provider API
                // is not asked.
                callback.sessionControllerDidFailToRequestUserData(exception)
            }
        })
    }

    fun requestUserDataWithoutRequestingUpdatedLoggedUser(user: SessionUser, callback: SessionControllerUserDataCallback) {
        requestUserData(user, callback)
    }

    /** Only the authorizer is stored; the rest comes from the SDK user. */
    override fun persistUserData(userDataModel: UserDataModel, withError: Throwable?) {
        UserDataRepository.getInstance().saveUserData(userDataModel.authorizer)
    }
}
