/*
 * Implements the TV session contract by handing each request to one of four lazily built
 * interactors, with every callback wrapped by onMain first. The companion's
 * configureSessionController must run before a controller is constructed with the default product,
 * and before any interactor is first used, because both read lateinit companion fields. The
 * interactors share one apiFactory and one crossAuthService, each through its own GloboIdCrossAuth
 * wrapper.
 */
package tv.com.selvoro.sessioncontroller.tv

import android.app.Activity
import android.content.Context

import com.selvoro.globoid.crossauth.CrossAuthService
import com.selvoro.globoid.crossauth.Environment

import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserDataCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactory
import tv.com.selvoro.sessioncontroller.tools.utils.ResourceLoader
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdCrossAuth
import tv.com.selvoro.sessioncontroller.tv.repository.UserDataRepository
import tv.com.selvoro.sessioncontroller.tv.useCases.LogoutInteractor
import tv.com.selvoro.sessioncontroller.tv.useCases.UserValidationInteractor
import tv.com.selvoro.sessioncontroller.tv.useCases.login.LoginInteractor
import tv.com.selvoro.sessioncontroller.tv.useCases.userData.UserDataInteractor

/**
 * Evaluating the default argument reads the lateinit default, so calling this constructor without
 * a product before configuration throws UninitializedPropertyAccessException.
 */
class TvSessionController(product: ProductService = default) : TvSessionControllerContract() {

    override var product: ProductService = product

    /**
     * Built eagerly from the constructor argument, so later assignments to product do not reach
     * it, while the interactors read product only when first created.
     */
    private val apiFactory = ApiServiceFactory(product)
    /**
     * Lazy, so crossAuthService is first read on the first login call rather than at construction.
     */
    private val loginInteractor: LoginInteractor by lazy {
        LoginInteractor(
            this.product,
            GloboIdCrossAuth(crossAuthService),
            apiFactory
        )
    }
    private val logoutInteractor: LogoutInteractor by lazy {
        LogoutInteractor(GloboIdCrossAuth(crossAuthService))
    }
    private val permissionInteractor: UserValidationInteractor by lazy {
        UserValidationInteractor(
            this.product,
            GloboIdCrossAuth(crossAuthService),
            apiFactory
        )
    }
    private val userDataInteractor: UserDataInteractor by lazy {
        UserDataInteractor(
            this.product,
            GloboIdCrossAuth(crossAuthService),
            apiFactory
        )
    }

    /**
     * Configuration held here is shared by every controller instance.
     */
    companion object {
        internal lateinit var crossAuthService: CrossAuthService
        private lateinit var default: ProductService

        fun configureSessionController(
            context: Context,
            defaultProductService: ProductService? = null
        ) {
            ResourceLoader.setup(context)
            // Falls back to the three service ids from string resources when no product is
            // supplied.
            default = defaultProductService ?: ProductService(
                context.getString(R.string.service_id_free),
                context.getString(R.string.service_id_ott),
                context.getString(R.string.service_id_media)
            )
            crossAuthService =
                CrossAuthService.Builder.withContext(context).let {
                    // Enum valueOf throws IllegalArgumentException if the resource string matches
                    // no Environment constant.
                    val environment = Environment.valueOf(context.getString(R.string.environment))
                    // The same environment is set on the builder and on its user service so both
                    // agree.
                    it.environment = environment
                    it.userService.setEnvironment(environment)
                    it
                }
            UserDataRepository.register(context)
        }
    }

    /**
     * Nullable; reloadUserData is the callback-based counterpart through the same interactor.
     */
    override fun userData(): UserDataModel? {
        return userDataInteractor.currentUserData()
    }

    override fun login(callback: SessionControllerLoginCallback) {
        loginInteractor.loginFree(onMain(callback))
    }

    override fun loginWithEmailAndPassword(
        email: String,
        password: String,
        callback: SessionControllerLoginCallback
    ) {
        loginInteractor.loginFree(email, password, onMain(callback))
    }

    /**
     * Unlike the overload above, takes no credentials and hands the activity to the interactor's
     * credential-requesting login.
     */
    override fun loginWithEmailAndPassword(
        activity: Activity,
        callback: SessionControllerLoginCallback
    ) {
        loginInteractor.loginFreeRequestingUserCredentials(activity, onMain(callback))
    }

    override fun logout(callback: SessionControllerLogoutCallback) {
        logoutInteractor.logout(onMain(callback))
    }

    override fun updatePermissionToProduct(callback: SessionControllerUserValidationCallback) {
        permissionInteractor.validateUser(onMain(callback))
    }

    override fun reloadUserData(callback: SessionControllerUserDataCallback) {
        userDataInteractor.requestUserData(onMain(callback))
    }
}
