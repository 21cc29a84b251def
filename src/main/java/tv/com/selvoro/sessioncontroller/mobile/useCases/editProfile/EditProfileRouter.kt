/*
 * Opens the edit-profile web view activity on either the family-account URL or the manage-account
 * URL, and reports back through a user data callback. Both public methods follow the same order:
 * check for loaded user data, fill the intent extras, register the finish-result listener, then
 * start the activity. When there is no user data, they report `UserNotFoundError` and launch
 * nothing.
 */
package tv.com.selvoro.sessioncontroller.mobile.useCases.editProfile

import android.content.Intent
import android.support.v4.app.FragmentActivity
import java.io.Serializable
import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError
import tv.com.selvoro.sessioncontroller.mobile.MobileSessionController
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.tools.utils.ResourceLoader
import tv.com.selvoro.sessioncontroller.tools.utils.listenToFinishResult

internal class EditProfileRouter(private val globoId: GloboIdAuthProtocol) {

    fun editFamily(activity: FragmentActivity, sessionController: MobileSessionController, callback: SessionControllerUserDataCallback) {
        if (sessionController.userData() != null) {
            val intent = Intent(activity, EditProfileWebViewActivity::class.java)
            configIntent(intent, sessionController, ResourceLoader.string(R.string.family_account_url))
            listenToActivityResult(activity, sessionController, callback)
            activity.startActivity(intent)
        } else {
            callback.sessionControllerDidFailToRequestUserData(UserNotFoundError(null))
        }
    }

    fun manageAccount(activity: FragmentActivity, sessionController: MobileSessionController, callback: SessionControllerUserDataCallback) {
        if (sessionController.userData() != null) {
            val intent = Intent(activity, EditProfileWebViewActivity::class.java)
            configIntent(intent, sessionController, ResourceLoader.string(R.string.manage_account_url))
            listenToActivityResult(activity, sessionController, callback)
            activity.startActivity(intent)
        } else {
            callback.sessionControllerDidFailToRequestUserData(UserNotFoundError(null))
        }
    }

    private fun configIntent(intent: Intent, sessionController: MobileSessionController, url: String) {
        // Falls back to an empty string when either `userData()` or its `accessToken` is null.
        val accessToken = sessionController.userData()?.accessToken ?: ""
        intent.putExtra("GLBID_KEY", accessToken)
        intent.putExtra("URL_KEY", url)
        // The cast throws `ClassCastException` if the product does not implement `Serializable`,
        // before the activity is started.
        intent.putExtra("PRODUCT_SERVICE_KEY", sessionController.product as Serializable)
    }

    private fun listenToActivityResult(activity: FragmentActivity, sessionController: MobileSessionController, callback: SessionControllerUserDataCallback) {
        // On the finish result, success is reported only if the text maps to `SUCCESS` and user
        // data is still present afterwards. For example, "FAILED", unknown text, or "SUCCESS" with
        // no user data all report failure with `e`, which may be null.
        activity.listenToFinishResult { result: String, e: Throwable? ->
            if (EditProfileResult.fromValue(result).let { it != null && it != EditProfileResult.FAILED }) {
                val user = sessionController.userData()
                if (user != null) {
                    callback.sessionControllerDidRequestUserData(user)
                } else {
                    callback.sessionControllerDidFailToRequestUserData(e)
                }
            } else {
                callback.sessionControllerDidFailToRequestUserData(e)
            }
        }
    }
}
