/*
 * Validates the logged-in user by checking service permissions through `globoID` and then loading
 * the user's data. `validateUser` fails at once when no user is logged in. Otherwise it fetches an
 * updated user and enters the same permission chain that
 * `validateUserWithoutRequestingUpdatedLoggedUser` starts directly. The chain checks
 * `gsatServiceID` first and `gliveServiceID` second, and saves each answer in the
 * `UserDataRepository` singleton. When gsat is denied but glive is allowed, the terms of use for
 * gsat are shown before continuing. Every branch ends in `requestUserData`, so the caller hears of
 * failure only from a missing user, a failed user refresh or a failed permission lookup.
 */
package tv.com.selvoro.sessioncontroller.mobile.useCases

import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthAuthenticationCallback
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthPermissionCallback
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthUserDataCallback
import tv.com.selvoro.sessioncontroller.mobile.repository.UserDataRepository
import tv.com.selvoro.sessioncontroller.mobile.useCases.userData.UserDataInteractor
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactoryProtocol
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser

internal class UserValidationInteractor(private val globoID: GloboIdAuthProtocol,
                                        private val productService: ProductService,
                                        apiFactory: ApiServiceFactoryProtocol) {

    /**
     * Built from the same `productService` and `globoID` as this class, and used only as the final
     * step of every validation path.
     */
    private val userDataInteractor = UserDataInteractor(productService, globoID, apiFactory)
    private val logoutInteractor = LogoutInteractor(globoID)

    /**
     * Only the presence of a cached logged user is checked here; a null result reports
     * `UserNotFoundError` without making any request to `globoID`.
     */
    fun validateUser(callback: SessionControllerUserValidationCallback) {
        if (globoID.getLoggedUser() == null) {
            callback.sessionControllerUserValidationDidFail(UserNotFoundError(null))
            return
        }

        // The refreshed user, not the cached one, is what the permission chain and the later data
        // request receive.
        globoID.getUpdatedLoggedUser(object : GloboIdAuthUserDataCallback {
            override fun onGetUser(user: SessionUser) {
                checkPermissionToGsatMulti(user, callback)
            }

            override fun onFailure(exception: Throwable?) {
                callback.sessionControllerUserValidationDidFail(exception ?: Throwable(exception as Throwable?))
            }
        })
    }

    /**
     * Skips both the logged-user check and the refresh, so the caller must supply a current user.
     */
    fun validateUserWithoutRequestingUpdatedLoggedUser(user: SessionUser, callback: SessionControllerUserValidationCallback) {
        checkPermissionToGsatMulti(user, callback)
    }

    /**
     * The gsat answer is saved before branching, so the repository holds it even if the following
     * glive lookup fails.
     */
    private fun checkPermissionToGsatMulti(user: SessionUser, callback: SessionControllerUserValidationCallback) {
        globoIdCheckIfUserIsAllowedToUseService(productService.gsatServiceID, callback) { hasPermission ->
            UserDataRepository.getInstance().saveHasPermission(productService.gsatServiceID, hasPermission)
            if (hasPermission) {
                hasPermissionToGsatMultiFlow(user, callback)
            } else {
                notHasPermissionToGsatMultiFlow(user, callback)
            }
        }
    }

    /**
     * The glive answer is saved but does not change the path: authorized or not, the flow goes on
     * to `requestUserData`.
     */
    private fun hasPermissionToGsatMultiFlow(user: SessionUser, callback: SessionControllerUserValidationCallback) {
        globoIdCheckIfUserIsAllowedToUseService(productService.gliveServiceID, callback) { hasPermission ->
            UserDataRepository.getInstance().saveHasPermission(productService.gliveServiceID, hasPermission)
            requestUserData(user, callback)
        }
    }

    /**
     * For example, gsat denied and glive allowed shows the gsat terms of use, while gsat denied
     * and glive denied goes straight to the data request.
     */
    private fun notHasPermissionToGsatMultiFlow(user: SessionUser, callback: SessionControllerUserValidationCallback) {
        globoIdCheckIfUserIsAllowedToUseService(productService.gliveServiceID, callback) { hasPermission ->
            UserDataRepository.getInstance().saveHasPermission(productService.gliveServiceID, hasPermission)
            if (hasPermission) {
                globoID.displayTermsOfUse(productService.gsatServiceID, globoIdTermsOfUseCallback(user, callback))
            } else {
                requestUserData(user, callback)
            }
        }
    }

    /**
     * Turns the three-way permission callback into a boolean handler, so callers only write the
     * authorized and not-authorized branches.
     */
    private fun globoIdCheckIfUserIsAllowedToUseService(service: String, callback: SessionControllerUserValidationCallback, handler: (Boolean) -> Unit) {
        globoID.userHasPermissionToService(service, object : GloboIdAuthPermissionCallback {
            override fun onAuthorized() {
                handler(true)
            }

            override fun onNotAuthorized() {
                handler(false)
            }

            override fun onFailure(exception: Throwable?) {
                // A permission lookup failure ends validation here and the handler never runs. A
                // null exception is replaced by a new Throwable so the callback gets a non-null error.
                callback.sessionControllerUserValidationDidFail(exception ?: Throwable())
            }

        })
    }

    /**
     * Every outcome of the terms screen leads to the data request. Only completion overwrites the
     * earlier saved gsat `false` with `true`. The user passed to `onCompleted` is ignored in
     * favour of the original `user`.
     */
    private fun globoIdTermsOfUseCallback(user: SessionUser, callback: SessionControllerUserValidationCallback): GloboIdAuthAuthenticationCallback =
            object : GloboIdAuthAuthenticationCallback {
                val self = this@UserValidationInteractor

                override fun onCompleted(sessionUser: SessionUser?) {
                    UserDataRepository.getInstance().saveHasPermission(productService.gsatServiceID, true)
                    self.requestUserData(user, callback)
                }

                override fun onFailure(exception: Throwable?) {
                    self.requestUserData(user, callback)
                }

                override fun onCancel() {
                    self.requestUserData(user, callback)
                }
            }

    /**
     * Reuses the user already in hand rather than asking for an updated one again.
     */
    private fun requestUserData(user: SessionUser, callback: SessionControllerUserValidationCallback) {
        userDataInteractor.requestUserDataWithoutRequestingUpdatedLoggedUser(user, userDataRequestCallback(callback))
    }

    /**
     * Success and failure of the data request both map to
     * `sessionControllerUserValidationDidFinish`, so a data error never reaches the caller as a
     * validation failure, and the loaded `UserDataModel` is not passed on.
     */
    private fun userDataRequestCallback(callback: SessionControllerUserValidationCallback) =
            object : SessionControllerUserDataCallback {
                override fun sessionControllerDidRequestUserData(newUser: UserDataModel) {
                    callback.sessionControllerUserValidationDidFinish()
                }

                override fun sessionControllerDidFailToRequestUserData(error: Throwable?) {
                    callback.sessionControllerUserValidationDidFinish()
                }
            }

}
