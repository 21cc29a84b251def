/*
 * Adds the mobile operations to the shared SessionControllerContract, and each of them takes the
 * Activity that hosts the flow. The onMain wrapper for login callbacks routes every event through
 * the lambda form of onMain instead of calling the caller's callback directly.
 * MobileSessionController applies this wrapper to the login, signup and product-authorization
 * callbacks before handing them to its interactors.
 */
package tv.com.selvoro.sessioncontroller.mobile

import android.app.Activity
import android.support.v4.app.FragmentActivity
import tv.com.selvoro.sessioncontroller.common.SessionControllerContract
import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback

abstract class MobileSessionControllerContract : SessionControllerContract() {

    abstract fun login(activity: Activity, callback: SessionControllerLoginCallback)

    abstract fun authorizeUserToProduct(activity: Activity, callback: SessionControllerLoginCallback)

    abstract fun logout(activity: Activity, callback: SessionControllerLogoutCallback)

    abstract fun signup(activity: Activity, callback: SessionControllerLoginCallback)

    abstract fun reloadUserData(activity: Activity, callback: SessionControllerUserDataCallback)

    abstract fun activateRemoteDevice(activity: Activity)

    abstract fun updatePermissionToProduct(activity: Activity, callback: SessionControllerUserValidationCallback)

    abstract fun editFamilyAccount(activity: FragmentActivity, callback: SessionControllerUserDataCallback)

    abstract fun manageAccount(activity: FragmentActivity, callback: SessionControllerUserDataCallback)

    // Forwards each event to the given callback through onMain.
    protected fun onMain(callback: SessionControllerLoginCallback): SessionControllerLoginCallback =
            object : SessionControllerLoginCallback {
                // serviceId is captured by the lambda and delivered unchanged once onMain runs it.
                override fun sessionControllerDidLogin(serviceId: String) =
                        onMain {
                            callback.sessionControllerDidLogin(serviceId)
                        }

                // A null error is passed through as it is, so the receiver must handle a failure
                // that has no cause.
                override fun sessionControllerDidFailToLogin(error: Throwable?) =
                        onMain {
                            callback.sessionControllerDidFailToLogin(error)
                        }

                override fun sessionControllerDidCancelLogin() =
                        onMain {
                            callback.sessionControllerDidCancelLogin()
                        }

            }
}
