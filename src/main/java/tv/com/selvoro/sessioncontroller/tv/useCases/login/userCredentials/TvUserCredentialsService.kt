/*
 * Runs the e-mail and password login for a host. loginWithUserCredentials stores a
 * LoginInteractor, registers a BroadcastObserver that turns the result string into calls on the
 * host's callback, then starts TvUserCredentialsActivity. That screen calls login, which uses the
 * stored interactor; on success or failure finish posts to the main thread, clears the interactor,
 * broadcasts the result and runs done. loginWithUserCredentials must run before login, or login
 * finds no interactor.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactory
import tv.com.selvoro.sessioncontroller.tools.utils.BroadcastObserver
import tv.com.selvoro.sessioncontroller.tools.utils.ProxyBroadcastReceiver
import tv.com.selvoro.sessioncontroller.tv.SessionControllerLoginCallback
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.tv.useCases.login.LoginInteractor

/**
 * E-mail and password login through TvUserCredentialsActivity: the screen collects the credentials,
 * the login runs here, and its result comes back through ProxyBroadcastReceiver ("SUCCESS"/"FAILED").
 */
object TvUserCredentialsService {

    /**
     * Shared by the two calls: set when a flow starts, null again after finish.
     */
    private var loginInteractor: LoginInteractor? = null

    fun loginWithUserCredentials(activity: Activity, productService: ProductService,
                                 globoId: GloboIdAuthProtocol, callback: SessionControllerLoginCallback) {
        loginInteractor = LoginInteractor(productService, globoId, ApiServiceFactory(productService))
        ProxyBroadcastReceiver.addObserver(object : BroadcastObserver {
            override fun onReceive(receiver: ProxyBroadcastReceiver, result: String, error: Throwable?) {
                // On success the host gets the product's freeServiceID, not the serviceId that
                // loginFree reported.
                if (result == SUCCESS) callback.sessionControllerDidLogin(productService.freeServiceID)
                else callback.sessionControllerDidFailToLogin(error)
            }
        })
        activity.startActivity(Intent(activity, TvUserCredentialsActivity::class.java))
    }

    internal fun login(context: Context, email: String, password: String, done: () -> Unit) {
        // Without a stored interactor done runs at once and no broadcast is sent, so the host's
        // callback is not called.
        val interactor = loginInteractor ?: return done()
        interactor.loginFree(email, password, object : SessionControllerLoginCallback {
            override fun sessionControllerDidLogin(serviceId: String) = finish(context, SUCCESS, null, done)
            override fun sessionControllerDidFailToLogin(error: Throwable?) = finish(context, FAILED, error, done)
            // A validation code is ignored: no broadcast, and done is not run, so the screen stays
            // open.
            override fun sessionControllerDidReturnLoginValidationCode(code: String) = Unit
        })
    }

    private fun finish(context: Context, result: String, error: Throwable?, done: () -> Unit) {
        // Posted to the main looper, so the broadcast and done (which closes the activity) run on
        // the main thread whatever thread the interactor answers on.
        Handler(Looper.getMainLooper()).post {
            // Cleared before the broadcast, so a later login without a new
            // loginWithUserCredentials returns at once.
            loginInteractor = null
            ProxyBroadcastReceiver.sendBroadcast(context, Intent(BroadcastObserver.ACTION)
                .putExtra(BroadcastObserver.RESULT, result).putExtra(BroadcastObserver.ERROR, error))
            done()
        }
    }

    private const val SUCCESS = "SUCCESS"
    private const val FAILED = "FAILED"
}
