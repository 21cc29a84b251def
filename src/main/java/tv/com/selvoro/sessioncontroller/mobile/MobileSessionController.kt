/*
 * Implements the mobile session operations by building a new interactor or router on every call.
 * Each one is wired to a GloboIdAuth adapter around the GloboIDManager singleton, to the current
 * product and to a new ApiServiceFactory for that product. Callers' callbacks are wrapped in
 * onMain before they reach the interactor, so results come back through that wrapper. The
 * companion's configureSessionController must run first, because it sets the default
 * ProductService, prepares resources and the repository, and initializes the GloboID SDK.
 */
package tv.com.selvoro.sessioncontroller.mobile

import android.app.Activity
import android.content.Context
import android.support.v4.app.FragmentActivity
import com.selvoro.globoidsdk.GloboIDManager
import com.selvoro.globoidsdk.GloboIDSDK
import com.selvoro.globoidsdk.util.Environment
import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuth
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthUserData
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthUserDataProtocol
import tv.com.selvoro.sessioncontroller.mobile.repository.UserDataRepository
import tv.com.selvoro.sessioncontroller.mobile.useCases.LoginInteractor
import tv.com.selvoro.sessioncontroller.mobile.useCases.LogoutInteractor
import tv.com.selvoro.sessioncontroller.mobile.useCases.UserValidationInteractor
import tv.com.selvoro.sessioncontroller.mobile.useCases.editProfile.EditProfileRouter
import tv.com.selvoro.sessioncontroller.mobile.useCases.userData.UserDataInteractor
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactory
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactoryProtocol
import tv.com.selvoro.sessioncontroller.tools.utils.ResourceLoader

/**
 * product is a var and is read again whenever an interactor is built, so reassigning it changes
 * the product for every later call. Relying on the default argument before
 * configureSessionController has assigned default throws UninitializedPropertyAccessException,
 * since default is lateinit.
 */
class MobileSessionController(override var product: ProductService = default) : MobileSessionControllerContract() {

    /**
     * Reads the current user data without an Activity, so globoIdUserData receives null here.
     */
    override fun userData(): UserDataModel? =
            userDataInteractor().currentUserData()

    override fun reloadUserData(activity: Activity, callback: SessionControllerUserDataCallback) {
        userDataInteractor(activity)
                .requestUserData(onMain(callback))
    }

    override fun login(activity: Activity, callback: SessionControllerLoginCallback) {
        loginInteractor(activity)
                .loginFree(onMain(callback))
    }

    override fun authorizeUserToProduct(activity: Activity, callback: SessionControllerLoginCallback) {
        loginInteractor(activity)
                .loginPaid(onMain(callback))
    }

    override fun logout(activity: Activity, callback: SessionControllerLogoutCallback) {
        LogoutInteractor(globoID(activity))
                .logout(onMain(callback))
    }

    override fun signup(activity: Activity, callback: SessionControllerLoginCallback) {
        loginInteractor(activity)
                .signup(onMain(callback))
    }

    /**
     * Takes no callback, so the outcome of this flow is not reported back through this method.
     */
    override fun activateRemoteDevice(activity: Activity) {
        loginInteractor(activity)
                .activateRemoteDevice()
    }

    override fun updatePermissionToProduct(activity: Activity, callback: SessionControllerUserValidationCallback) {
        // Builds its interactor inline rather than through loginInteractor, but with the same
        // GloboID adapter, product and ApiServiceFactory.
        UserValidationInteractor(globoID(activity), product, ApiServiceFactory(product) as ApiServiceFactoryProtocol)
                .validateUser(onMain(callback))
    }

    override fun editFamilyAccount(activity: FragmentActivity, callback: SessionControllerUserDataCallback) {
        profileRouter(activity as Activity)
                .editFamily(activity, this, onMain(callback))
    }

    override fun manageAccount(activity: FragmentActivity, callback: SessionControllerUserDataCallback) {
        profileRouter(activity as Activity)
                .manageAccount(activity, this, onMain(callback))
    }

    private fun loginInteractor(activity: Activity) =
            LoginInteractor(
                    globoID(activity),
                    product,
                    ApiServiceFactory(product) as ApiServiceFactoryProtocol
            )

    /**
     * activity defaults to null so that userData() can build the interactor without a screen.
     */
    private fun userDataInteractor(activity: Activity? = null) =
            UserDataInteractor(
                    product,
                    globoIdUserData(activity),
                    ApiServiceFactory(product) as ApiServiceFactoryProtocol
            )

    private fun profileRouter(activity: Activity) =
            EditProfileRouter(
                    globoID(activity)
            )

    /**
     * Each call wraps the same GloboIDManager instance in a new GloboIdAuth bound to the given
     * Activity, and nothing is kept between calls.
     */
    private fun globoID(activity: Activity): GloboIdAuthProtocol =
            GloboIDManager.getInstance().let {
                GloboIdAuth(activity, it)
            }

    private fun globoIdUserData(activity: Activity? = null): GloboIdAuthUserDataProtocol =
            GloboIDManager.getInstance().let {
                GloboIdAuthUserData(it, activity)
            }

    companion object {
        private lateinit var default: ProductService

        /**
         * ResourceLoader is set up and default is assigned before the SDK starts. A non-null
         * defaultProductService replaces the one built from string resources.
         */
        fun configureSessionController(context: Context, appID: String, senderID: String, defaultProductService: ProductService? = null) {
            ResourceLoader.setup(context)
            default = defaultProductService ?:
                    context.run {
                        // The free, OTT and media service ids are read from string resources and
                        // passed in that constructor order.
                        ProductService(getString(R.string.service_id_free), getString(R.string.service_id_ott), getString(R.string.service_id_media))
                    }
            UserDataRepository.register(context)
            // Environment.valueOf throws IllegalArgumentException unless the environment string
            // resource exactly matches a constant name.
            GloboIDSDK.sdkInitialize(context, appID, senderID, Environment.valueOf(context.getString(R.string.environment)))
        }
    }

}
