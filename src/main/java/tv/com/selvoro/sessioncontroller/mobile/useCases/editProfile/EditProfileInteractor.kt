/*
 * Runs user validation after a profile edit and reports a `SUCCESS` or `FAILED` result to an
 * `EditProfileView`. Loading is shown before validation starts. All three validation outcomes go
 * through one `finish` lambda that hides loading and ends the flow. A finished validation means
 * success, while an expired session or a failure means failure.
 */
package tv.com.selvoro.sessioncontroller.mobile.useCases.editProfile

import android.app.Activity
import java.lang.ref.WeakReference
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.mobile.useCases.UserValidationInteractor
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactoryProtocol

internal class EditProfileInteractor(
        val globoID: GloboIdAuthProtocol,
        product: ProductService,
        view: EditProfileView,
        apiFactory: ApiServiceFactoryProtocol) {

    /**
     * Held weakly, so if the view is collected before validation answers, the loading and finish
     * calls are skipped without error.
     */
    private val view = WeakReference(view)
    private val userValidationInteractor = UserValidationInteractor(globoID, product, apiFactory)

    fun finishUpdateProfileData(context: Activity) {
        view.get()?.showLoading()

        // Loading is always hidden before `finishFlow`, and the error passed on is always null,
        // whatever the outcome.
        val finish: (Boolean) -> Unit = { success ->
            view.get()?.hideLoading()
            view.get()?.finishFlow(EditProfileResult.fromValue(success), null)
        }

        userValidationInteractor.validateUser(object : SessionControllerUserValidationCallback {

            override fun sessionControllerUserValidationDidFinish() {
                finish.invoke(true)
            }

            override fun sessionControllerUserSessionDidExpired() {
                finish.invoke(false)
            }

            override fun sessionControllerUserValidationDidFail(error: Throwable) {
                finish.invoke(false)
            }

        })
    }
}
