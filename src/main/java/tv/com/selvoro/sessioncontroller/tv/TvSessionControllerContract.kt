/*
 * Declares the TV session operations, each reporting its result through a callback, and adds a
 * helper that wraps a login callback. The wrapper sends each of the three login events through the
 * inherited lambda-taking onMain, so the caller's callback runs only when onMain executes that
 * lambda.
 */
package tv.com.selvoro.sessioncontroller.tv

import android.app.Activity

import tv.com.selvoro.sessioncontroller.common.SessionControllerContract
import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback

/**
 * Both loginWithEmailAndPassword overloads share a name: one takes the credentials directly, the
 * other takes an Activity.
 */
abstract class TvSessionControllerContract : SessionControllerContract() {

    abstract fun login(callback: SessionControllerLoginCallback)
    abstract fun loginWithEmailAndPassword(
        email: String,
        password: String,
        callback: SessionControllerLoginCallback
    )

    abstract fun loginWithEmailAndPassword(
        activity: Activity,
        callback: SessionControllerLoginCallback
    )

    abstract fun logout(callback: SessionControllerLogoutCallback)
    abstract fun updatePermissionToProduct(callback: SessionControllerUserValidationCallback)
    abstract fun reloadUserData(callback: SessionControllerUserDataCallback)

    // Wraps the callback so that every event is forwarded through onMain.
    protected fun onMain(callback: SessionControllerLoginCallback): SessionControllerLoginCallback {
        return object : SessionControllerLoginCallback {
            override fun sessionControllerDidLogin(serviceId: String) {
                onMain { callback.sessionControllerDidLogin(serviceId) }
            }

            /**
             * The error, including null, is forwarded unchanged.
             */
            override fun sessionControllerDidFailToLogin(error: Throwable?) {
                onMain { callback.sessionControllerDidFailToLogin(error) }
            }

            override fun sessionControllerDidReturnLoginValidationCode(code: String) {
                onMain { callback.sessionControllerDidReturnLoginValidationCode(code) }
            }
        }
    }
}
