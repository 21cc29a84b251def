/*
 * Logs a user into the free service, either with email and password or through a cross-auth
 * device-code flow driven by the status of a GloboId token. On both of these paths a resolved user
 * is first saved to UserDataRepository and then validated, and userDataValidationCallback turns
 * the validation outcome into the caller's login callbacks. A pending token hands its user code to
 * the caller and then waits through globoId.login, whose answer goes back into the same status
 * dispatch. An expired token restarts the flow with a new token request.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.login

import android.app.Activity
import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback
import tv.com.selvoro.sessioncontroller.domain.LoginError
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactoryProtocol
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.UserDataModelFactory
import tv.com.selvoro.sessioncontroller.tools.utils.ResourceLoader
import tv.com.selvoro.sessioncontroller.tv.SessionControllerLoginCallback
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthToken
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthTokenStatus
import tv.com.selvoro.sessioncontroller.tv.repository.UserDataRepository
import tv.com.selvoro.sessioncontroller.tv.useCases.LogoutInteractor
import tv.com.selvoro.sessioncontroller.tv.useCases.UserValidationInteractor
import tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.TvUserCredentialsService

class LoginInteractor(val productService: ProductService,
                      val globoId: GloboIdAuthProtocol,
                      val apiFactory: ApiServiceFactoryProtocol) {

    /**
     * Built once when the interactor is created and reused by every email and password login.
     */
    private val loginApiClient = apiFactory.makeLoginApi()
    internal val validationInteractor: UserValidationInteractor = UserValidationInteractor(productService, globoId, apiFactory)
    internal val logoutInteractor: LogoutInteractor = LogoutInteractor(globoId)

    fun loginFree(callback: SessionControllerLoginCallback) {
        startLoginRequest(callback)
    }

    fun loginFree(email: String, password: String, callback: SessionControllerLoginCallback) {
        // The login counts as successful only when both the model and its glbId are present. Any
        // other result reports the returned code and error as a LoginError.
        loginApiClient.login(email, password, productService.freeServiceID.toInt()) { model, e, code ->
            if (model != null && model.glbId != null) {
                globoId.getUserFromGlbId(model.glbId) { user, userError ->
                    if (user != null) {
                        // The user is saved before validation runs. If validation then fails, the
                        // user is logged out again through userDataValidationCallback.
                        persistLoggedUser(user)
                        validationInteractor.validateUser(user, userDataValidationCallback(callback))
                    } else {
                        // The glbId was returned but no user could be resolved from it. The caller
                        // gets the login response code together with the lookup error.
                        callback.sessionControllerDidFailToLogin(LoginError(code = code, error = userError))
                    }
                }
            } else {
                callback.sessionControllerDidFailToLogin(LoginError(code = code, error = e))
            }
        }
    }

    fun loginFreeRequestingUserCredentials(activity: Activity, callback: SessionControllerLoginCallback) {
        // The whole flow is handed to TvUserCredentialsService. This method neither saves nor
        // validates the user itself.
        TvUserCredentialsService.loginWithUserCredentials(activity, productService, globoId, callback)
    }

    private fun startLoginRequest(callback: SessionControllerLoginCallback) {
        // The token is requested under the application name from the string resources. Every
        // response goes to the shared dispatcher below.
        globoId.requestAuthToken(productService.freeServiceID, ResourceLoader.string(R.string.globoid_application_name)) { token, e -> proccessCrossAuthResponse(token, e, callback) }
    }

    private fun proccessCrossAuthResponse(token: GloboIdAuthToken?,
                                  exception: Exception?,
                                  callback: SessionControllerLoginCallback) {
        // A null token counts as failure even when no exception came with it. In that case the
        // caller receives null.
        if (token != null) {
            proccessLoginTokenResponse(token, callback)
        } else {
            proccessLoginExceptionResponse(exception, callback)
        }
    }

    private fun proccessLoginExceptionResponse(exception: Exception?,
                                       callback: SessionControllerLoginCallback) {
        callback.sessionControllerDidFailToLogin(exception)
    }

    private fun proccessLoginTokenResponse(token: GloboIdAuthToken,
                                   callback: SessionControllerLoginCallback) {
        // Nothing happens for an AUTHENTICATED token with no user or for any status not listed
        // here. In those cases the caller is never called back.
        when (token.status) {
            GloboIdAuthTokenStatus.AUTHENTICATED -> {
                token.user?.run {
                    crossAuthAutheticatedStatusFlow(this,
                            callback)
                }
            }
            GloboIdAuthTokenStatus.PENDING -> {
                crossAuthPendingStatusFlow(token,
                        callback)
            }
            GloboIdAuthTokenStatus.EXPIRED -> {
                crossAuthExpiredStatusFlow(token,
                        callback)
            }
            else -> Unit
        }
    }

    private fun crossAuthAutheticatedStatusFlow(user: SessionUser,
                                        callback: SessionControllerLoginCallback) {
        persistLoggedUser(user)
        validationInteractor.validateUser(user, userDataValidationCallback(callback))
    }

    // Hands the activation code to the caller, then waits for the token to be authorized
    private fun crossAuthPendingStatusFlow(authToken: GloboIdAuthToken,
                                   callback: SessionControllerLoginCallback) {
        // A missing user code is passed on as an empty string.
        callback.sessionControllerDidReturnLoginValidationCode(authToken.userCode ?: "")
        // The answer goes back into proccessCrossAuthResponse. A token that is still pending
        // therefore reports its code again and waits again, until it is authenticated, expired or
        // fails.
        globoId.login(productService.freeServiceID, authToken) { token, e -> proccessCrossAuthResponse(token, e, callback) }
    }

    private fun crossAuthExpiredStatusFlow(token: GloboIdAuthToken,
                                   callback: SessionControllerLoginCallback) {
        // This starts again from a fresh token request, so the caller is given a new user code.
        loginFree(callback)
    }

    internal fun persistLoggedUser(user: SessionUser) {
        // The user is stored with a null userAuthorizer.
        val userDataModel = UserDataModelFactory().makeUserData(user, userAuthorizer = null)
        UserDataRepository.instance.saveUserData(userDataModel)
    }

    internal fun userDataValidationCallback(callback: SessionControllerLoginCallback): SessionControllerUserValidationCallback {
        return object : SessionControllerUserValidationCallback {
            override fun sessionControllerUserSessionDidExpired() {
                // An expired session during validation is reported to the caller as a
                // UserNotFoundError.
                callback.sessionControllerDidFailToLogin(UserNotFoundError(null))
            }

            override fun sessionControllerUserValidationDidFinish() {
                // On success the caller receives the free service ID.
                callback.sessionControllerDidLogin(productService.freeServiceID)
            }

            override fun sessionControllerUserValidationDidFail(error: Throwable) {
                // The caller hears about the validation error only after logout has finished. If
                // logout never calls back, the login callback never fires.
                logoutInteractor.logout(object : SessionControllerLogoutCallback {
                    override fun sessionControllerDidFinishLogout() {
                        callback.sessionControllerDidFailToLogin(error)
                    }
                })
            }
        }
    }
}
