/*
 * Runs login and signup through the GloboID protocol and then validates the logged user before
 * telling the caller. Each public call creates a GloboID callback tied to the service ID it used.
 * On completion, and also on failure, the interactor asks GloboID for the current logged user. If
 * one exists, that user is validated without requesting an updated copy. A successful validation
 * reports the login with that service ID. A failed validation logs out first and only then reports
 * the error. A cancel goes straight to the caller.
 */
package tv.com.selvoro.sessioncontroller.mobile.useCases

import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError
import tv.com.selvoro.sessioncontroller.mobile.SessionControllerLoginCallback
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthAuthenticationCallback
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactoryProtocol
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser

class LoginInteractor(
        val globoID: GloboIdAuthProtocol,
        val productService: ProductService,
        apiFactory: ApiServiceFactoryProtocol
    ) {

    // region public properties
    internal val userValidationInteractor = UserValidationInteractor(globoID, productService, apiFactory)
    /**
     * When validation fails, UserValidationCallback uses this to sign the user out before
     * reporting the failure.
     */
    val logoutInteractor = LogoutInteractor(this.globoID)
    // endregion

    // region public functions
    fun loginFree(callback: SessionControllerLoginCallback) {
        // The same service ID is passed to the callback, so sessionControllerDidLogin tells the
        // caller whether the free or the gsat service was used.
        this.globoID.logIn(this.productService.freeServiceID,
                this.globoIdLoginCallback(callback, this.productService.freeServiceID))
    }

    fun loginPaid(callback: SessionControllerLoginCallback) {
        this.globoID.logIn(this.productService.gsatServiceID,
                this.globoIdLoginCallback(callback, this.productService.gsatServiceID))
    }

    fun signup(callback: SessionControllerLoginCallback) {
        // Signup uses the free service ID, so a successful signup is reported exactly like a free
        // login.
        this.globoID.signUp(this.productService.freeServiceID,
                this.globoIdLoginCallback(callback, this.productService.freeServiceID))
    }

    fun activateRemoteDevice() {
        this.globoID.acivateRemoteDevice(this.productService.freeServiceID)
    }
    // endregion

    // region private functions
    private fun globoIdLoginCallback(callback: SessionControllerLoginCallback, serviceId: String)
            = object : GloboIdAuthAuthenticationCallback {
        // The sessionUser argument is not validated. The user comes from globoID.getLoggedUser(),
        // and sessionUser only supplies the glbID for the error when GloboID has no logged user.
        override fun onCompleted(sessionUser: SessionUser?) {
            globoID.getLoggedUser()?.let {
                globoIdLoginOnCompleted(it, callback, serviceId)
                return
            }
            // This calls the callback's own onFailure, which checks getLoggedUser again before
            // reporting the error.
            this.onFailure(UserNotFoundError(sessionUser?.glbID))
        }

        override fun onFailure(error: Throwable?) {
            globoIdLoginOnFailure(error, callback, serviceId)
        }

        override fun onCancel() {
            globoIdLoginOnCancel(callback)
        }
    }

    private fun globoIdLoginOnCompleted(loggedUser: SessionUser, callback: SessionControllerLoginCallback,
            serviceId: String) {
        this.userValidationInteractor.validateUserWithoutRequestingUpdatedLoggedUser(loggedUser,
                userValidationCallback(callback, serviceId))
    }

    /**
     * Even after a GloboID failure, an existing logged user is validated as if the login had
     * completed, and the error is then dropped.
     */
    private fun globoIdLoginOnFailure(error: Throwable?, callback: SessionControllerLoginCallback, serviceId: String) {
        this.globoID.getLoggedUser()?.let {
            this.globoIdLoginOnCompleted(it, callback, serviceId)
            return
        }
        callback.sessionControllerDidFailToLogin(error)
    }

    private fun globoIdLoginOnCancel(callback: SessionControllerLoginCallback) {
        callback.sessionControllerDidCancelLogin()
    }

    private fun userValidationCallback(callback: SessionControllerLoginCallback, serviceId: String) =
            UserValidationCallback(this, callback, serviceId)
    // endregion

    private class UserValidationCallback(private val interactor: LoginInteractor,
                                 private val callback: SessionControllerLoginCallback,
                                 private val serviceId: String
    ): SessionControllerUserValidationCallback {
        // region UserValidationCallback
        override fun sessionControllerUserSessionDidExpired() {
            // An expired session is reported as a login failure carrying a UserNotFoundError with
            // no user ID.
            this.callback.sessionControllerDidFailToLogin(UserNotFoundError(null))
        }

        override fun sessionControllerUserValidationDidFinish() {
            this.callback.sessionControllerDidLogin(this.serviceId)
        }

        override fun sessionControllerUserValidationDidFail(error: Throwable) {
            // The caller learns of the failure only after logout finishes. LogoutInteractor calls
            // back even when the SDK logout fails, after clearing the local profile and
            // permissions.
            this.interactor.logoutInteractor.logout(object : SessionControllerLogoutCallback {
                override fun sessionControllerDidFinishLogout() {
                    callback.sessionControllerDidFailToLogin(error)
                }
            })
        }
        // endregion
    }
}
