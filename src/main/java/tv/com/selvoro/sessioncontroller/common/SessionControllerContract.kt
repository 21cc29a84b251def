/*
 * Serves as the base for session controllers. Each authentication or permission check builds a
 * fresh UserPermissionProcessor from userData(), product and the shared repository instance, so
 * every check sees the subclass's current values. The onMain overloads wrap a callback so that
 * each event is reposted to the main looper before the original callback runs.
 */
package tv.com.selvoro.sessioncontroller.common

import android.os.Handler
import android.os.Looper
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.tools.userData.UserPermissionProcessor
import tv.com.selvoro.sessioncontroller.tools.userData.repository.UserPermissionRepository

abstract class SessionControllerContract {

    /**
     * Every check reads this through the processor getter, so reassigning it affects all later
     * checks.
     */
    internal abstract var product: ProductService

    val isAuthenticated: Boolean
        get() = permissionProcessor.isAuthenticated()

    val isOTTUser: Boolean
        get() = permissionProcessor.isOTT()

    fun hasPermissionToProduct(): Boolean = permissionProcessor.hasPermissionToProduct()

    fun hasPermissionToClosedMedia(): Boolean = permissionProcessor.hasPermissionToClosedMedia()


    /**
     * Called again on every isAuthenticated, isOTTUser or permission call, and whatever it
     * returns, including null, goes straight to the processor.
     */
    abstract fun userData(): UserDataModel?

    private val permissionProcessor: UserPermissionProcessor
        get() = UserPermissionProcessor(
            userData(),
            product,
            UserPermissionRepository.instance)

    // Runs the closure on the main thread.
    fun onMain(closure: () -> Unit) {
        // post queues the closure even when already on the main thread, so it runs later and never
        // inside this call.
        Handler(Looper.getMainLooper()).post { closure() }
    }

    /**
     * Each event of the returned wrapper reaches callback unchanged, but only after a hop to the
     * main thread.
     */
    protected fun onMain(callback: SessionControllerUserDataCallback): SessionControllerUserDataCallback {

        return object : SessionControllerUserDataCallback {

            override fun sessionControllerDidRequestUserData(newUser: UserDataModel) {
                onMain { callback.sessionControllerDidRequestUserData(newUser) }
            }

            override fun sessionControllerDidFailToRequestUserData(error: Throwable?) {
                onMain { callback.sessionControllerDidFailToRequestUserData(error) }
            }
        }
    }

    protected fun onMain(callback: SessionControllerUserValidationCallback): SessionControllerUserValidationCallback {

        return object : SessionControllerUserValidationCallback {

            override fun sessionControllerUserSessionDidExpired() {
                onMain { callback.sessionControllerUserSessionDidExpired() }
            }

            override fun sessionControllerUserValidationDidFinish() {
                onMain { callback.sessionControllerUserValidationDidFinish() }
            }

            override fun sessionControllerUserValidationDidFail(error: Throwable) {
                onMain { callback.sessionControllerUserValidationDidFail(error) }
            }
        }
    }

    protected fun onMain(callback: SessionControllerLogoutCallback): SessionControllerLogoutCallback {

        return object : SessionControllerLogoutCallback {

            override fun sessionControllerDidFinishLogout() {
                onMain { callback.sessionControllerDidFinishLogout() }
            }
        }
    }
}
