/*
 * Reads the SDK's logged-in user and converts it to a SessionUser, either synchronously from
 * cached state or through an asynchronous SDK refresh. The Activity is kept only as a
 * WeakReference so this object does not keep it alive. Subclasses share the SDK manager, that
 * reference and one factory.
 */
package tv.com.selvoro.sessioncontroller.mobile.globoId

import android.app.Activity
import com.selvoro.globoidsdk.GloboIDManager
import com.selvoro.globoidsdk.model.GloboUser
import java.lang.ref.WeakReference
import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError
import tv.com.selvoro.sessioncontroller.mobile.useCases.userData.makeSessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.UserDataModelFactory

open class GloboIdAuthUserData(
    protected val globoId: GloboIDManager,
    initialActivity: Activity?
) : GloboIdAuthUserDataProtocol {
    /**
     * Nullable: null when no activity was given, and get() may return null after the
     * activity is collected.
     */
    protected val activity: WeakReference<Activity>? = initialActivity?.let {
        WeakReference(it)
    }
    /**
     * Converts every GloboUser returned here and in subclasses into a SessionUser.
     */
    protected val factory: UserDataModelFactory = UserDataModelFactory()

    override fun getLoggedUser(): SessionUser? {
        // Returns null when the SDK has no logged user; no network call is made.
        return globoId.loggedUser?.let { factory.makeSessionUser(it) }
    }

    override fun getUpdatedLoggedUser(callback: GloboIdAuthUserDataCallback) {
        // With a live Activity the user is refreshed through the SDK; otherwise the cached user is
        // used.
        activity?.get()?.let { context ->
            globoId.getLoggedUser(
                context,
                object : GloboIDManager.UserCallback {
                    override fun onCompleted(user: GloboUser?) {
                        // A completed call with a null user is still reported as UserNotFoundError
                        // with no id.
                        user?.let {
                            callback.onGetUser(factory.makeSessionUser(user))
                        } ?: callback.onFailure(UserNotFoundError(null))
                    }

                    override fun onFailure(exception: Exception?) {
                        callback.onFailure(exception)
                    }
                }
            )
        } ?: run {
            // Fallback path: exactly one callback method fires, onGetUser with the cached user or
            // onFailure when none exists.
            getLoggedUser()?.let {
                callback.onGetUser(it)
            } ?: run {
                callback.onFailure(
                    UserNotFoundError(null)
                )
            }
        }
    }
}
