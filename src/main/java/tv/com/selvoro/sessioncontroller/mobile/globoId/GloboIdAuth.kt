/*
 * Wraps the GloboIDManager SDK so login, sign-up, logout, service permission checks and remote
 * device activation report through this package's callback interfaces, turning SDK users into
 * SessionUser values. Each call first resolves the weakly held Activity inherited from
 * GloboIdAuthUserData. If that reference is absent or already collected, the call does nothing and
 * its callback is never invoked. Login and sign-up share one adapter that re-reads the logged user
 * from the SDK before reporting success.
 */
package tv.com.selvoro.sessioncontroller.mobile.globoId

import android.app.Activity
import com.selvoro.globoidsdk.GloboIDManager
import com.selvoro.globoidsdk.GloboLoginCallback
import com.selvoro.globoidsdk.GloboLogoutCallback
import com.selvoro.globoidsdk.UserServiceAuthorizationCallback
import com.selvoro.globoidsdk.exception.GloboIDException
import com.selvoro.globoidsdk.model.GloboUser
import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError
import tv.com.selvoro.sessioncontroller.mobile.useCases.userData.makeSessionUser

class GloboIdAuth(
    activity: Activity,
    globoId: GloboIDManager
) : GloboIdAuthUserData(globoId, activity), GloboIdAuthProtocol {
    override fun logIn(serviceId: String, callback: GloboIdAuthAuthenticationCallback) {
        // Silent no-op when no Activity is alive; callers waiting on the callback get no answer.
        activity?.get()?.let { context ->
            globoId.logIn(context, serviceId, globoIdLoginCallback(context, callback))
        }
    }

    override fun displayTermsOfUse(serviceId: String, callback: GloboIdAuthAuthenticationCallback) {
        // Runs the ordinary login flow, so the result arrives exactly as it would from logIn.
        logIn(serviceId, callback);
    }

    override fun signUp(serviceId: String, callback: GloboIdAuthAuthenticationCallback) {
        activity?.get()?.let { context ->
            globoId.signUp(context, serviceId, globoIdLoginCallback(context, callback))
        }
    }

    override fun logOut(callback: GloboIdAuthLogoutCallback) {
        activity?.get()?.let { context ->
            globoId.logOut(context, object : GloboLogoutCallback {
                override fun onFailure(exception: java.lang.Exception?) {
                    callback.onFailure(exception)
                }

                override fun onLoggedOut() {
                    callback.onLoggedOut()
                }
            })
        }
    }

    override fun userHasPermissionToService(
        serviceId: String,
        callback: GloboIdAuthPermissionCallback
    ) {
        activity?.get()?.let { context ->
            globoId.checkIfUserIsAllowedToUseService(
                context,
                serviceId,
                object : UserServiceAuthorizationCallback {
                    override fun onAuthorized() {
                        callback.onAuthorized()
                    }

                    override fun onNotAuthorized() {
                        callback.onNotAuthorized()
                    }

                    // Unlike the login and logout adapters, which pass a null exception through,
                    // this one always hands the callback a non-null Throwable by building a
                    // fallback that names serviceId.
                    override fun onFailure(e: GloboIDException?) {
                        callback.onFailure(
                            e ?: Throwable(
                                "Ocorreu um erro ao verificar a permissão do usuário para o serviço $serviceId"
                            )
                        )
                    }
                }
            )
        }
    }

    /**
     * Fire-and-forget: no callback, so callers cannot learn whether activation succeeded.
     */
    override fun acivateRemoteDevice(serviceId: String) {
        activity?.get()?.let { context ->
            globoId.acivateRemoteDevice(context, serviceId)
        }
    }

    /**
     * Shared by logIn and signUp so both report success, cancel and failure the same way.
     */
    private fun globoIdLoginCallback(
        activity: Activity,
        callback: GloboIdAuthAuthenticationCallback
    ): GloboLoginCallback {
        return object : GloboLoginCallback {
            override fun onFailure(exception: Exception?) {
                callback.onFailure(exception)
            }

            override fun onCompleted(user: GloboUser?) {
                // Success is reported from the SDK's current logged user, not from the user passed
                // in. The inner lambda's user shadows that parameter.
                globoId.getLoggedUser(activity)?.let { user ->
                    callback.onCompleted(factory.makeSessionUser(user))
                } ?: run {
                    // If the SDK reports completion but holds no logged user, this becomes a
                    // failure carrying the completed user's glbId, which may itself be null.
                    callback.onFailure(
                        UserNotFoundError(
                            user?.glbId
                        )
                    )
                }
            }

            override fun onCancel() {
                callback.onCancel()
            }
        }
    }
}
