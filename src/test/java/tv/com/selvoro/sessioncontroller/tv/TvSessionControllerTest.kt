/*
 * Tests TvSessionController against the login servers StubServers starts: device-code login, email
 * and password login, logout, the credential screens and permission validation. The recorder turns
 * every callback into a queue entry. next() advances the emulated main-looper clock 100 ms and
 * waits up to 50 ms of real time for an entry, up to 200 times. Each test configures the
 * controller as the Application does, then builds a fresh controller.
 */
package tv.com.selvoro.sessioncontroller.tv

import android.os.Looper
import android.widget.EditText
import android.view.inputmethod.EditorInfo
import com.selvoro.globoid.crossauth.CrossAuthService
import com.selvoro.globoid.crossauth.Environment
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers
import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.common.SessionControllerUserValidationCallback
import tv.com.selvoro.sessioncontroller.domain.LoginError
import tv.com.selvoro.sessioncontroller.domain.UserNotFoundError
import tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.TvUserCredentialsActivity

@RunWith(RobolectricTestRunner::class)
class TvSessionControllerTest {

    companion object {
        const val ANA = "1f0c2b7e9a4d4c58b3e6a1d2f7c8e9b0" // accounts in stubs/server/data/globoid/accounts.json
        const val BRUNO = "7d3e8a1b2c4f4e6a9b0c5d1e2f3a4b5c"

        @JvmStatic
        @BeforeClass
        fun servers() = StubServers.start()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Entries may be put from other threads, so a blocking queue is used.
     */
    private val events = LinkedBlockingQueue<Any>()
    /**
     * A success becomes "login <serviceId>", a validation code its own string, and an expiry
     * "expired". A finished validation becomes "validated". Failures are the error object, or
     * "failed" when the login error is null.
     */
    private val recorder = object : SessionControllerLoginCallback, SessionControllerUserValidationCallback {
        override fun sessionControllerDidLogin(serviceId: String) = events.put("login $serviceId")
        override fun sessionControllerDidFailToLogin(error: Throwable?) = events.put(error ?: "failed")
        override fun sessionControllerDidReturnLoginValidationCode(code: String) = events.put(code)
        override fun sessionControllerUserSessionDidExpired() = events.put("expired")
        override fun sessionControllerUserValidationDidFinish() = events.put("validated")
        override fun sessionControllerUserValidationDidFail(error: Throwable) = events.put(error)
    }
    private lateinit var controller: TvSessionController

    @Before
    fun configure() {
        TvSessionController.configureSessionController(app) // what the Application does
        controller = TvSessionController()
    }

    private fun next(): Any {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // the polls wait on the emulated clock
            // The timed poll gives work on other threads real time to deliver.
            events.poll(50, TimeUnit.MILLISECONDS)?.let { return it }
        }
        throw AssertionError("timed out")
    }

    @Test
    fun deviceLoginEndsWhenAPhoneActivatesTheCode() {
        controller.login(recorder)
        // The first outcome of a device login is the code that a phone must activate.
        val code = next() as String
        // The code is activated for ANA with service "6807", which the next entry must report.
        CrossAuthService.withContext(app).activate(ANA, code, "6807")
        assertEquals("login 6807", next())
        // ANA's account has the provider, so all three checks pass.
        assertTrue(controller.isAuthenticated && controller.isOTTUser && controller.hasPermissionToClosedMedia())
        assertEquals("Operadora Sul", controller.userData()!!.authorizer!!.name)

        controller.logout(object : SessionControllerLogoutCallback {
            override fun sessionControllerDidFinishLogout() = events.put("logout")
        })
        assertEquals("logout", next())
        // After logout, none of the three holds.
        assertFalse(controller.isAuthenticated || controller.isOTTUser || controller.hasPermissionToClosedMedia())
    }

    @Test
    fun emailAndPasswordLoginOfAUserWithoutProvider() {
        controller.loginWithEmailAndPassword("bruno@combate.example", "combate456", recorder)
        assertEquals("login 6807", next())
        assertEquals("Bruno Lima", controller.userData()!!.profile.username)
        assertTrue(controller.isAuthenticated)
        // BRUNO has no provider, so he is signed in but lacks permission to the product.
        assertFalse(controller.hasPermissionToProduct())
    }

    @Test
    fun logoutEndsTheSessionAtTheLoginService() {
        controller.loginWithEmailAndPassword("bruno@combate.example", "combate456", recorder)
        assertEquals("login 6807", next())
        controller.logout(object : SessionControllerLogoutCallback {
            override fun sessionControllerDidFinishLogout() = events.put("logout")
        })
        assertEquals("logout", next())
        val users = LinkedBlockingQueue<Any>()
        // Up to 50 tries, each waiting up to 5 s; "none" means the user service returned neither a
        // user nor an error.
        for (i in 0 until 50) { // the login service's answer to the logout is not waited for
            CrossAuthService.withContext(app).userService.getUser(BRUNO) { user, e -> users.put(user ?: e ?: "none") }
            if (users.poll(5, TimeUnit.SECONDS) == "none") return
            Thread.sleep(100)
        }
        throw AssertionError("the session is still open")
    }

    @Test
    fun wrongPasswordFailsWithTheStatus() {
        controller.loginWithEmailAndPassword("bruno@combate.example", "errada", recorder)
        // The error carries the HTTP status of the rejected login.
        assertEquals(401, (next() as LoginError).code)
        assertFalse(controller.isAuthenticated)
    }

    @Test
    fun credentialsScreensLogIn() {
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // The controller starts the credentials screen from this host, so that screen is built
        // below from the intent the host started.
        controller.loginWithEmailAndPassword(host, recorder)
        val screen = Robolectric.buildActivity(TvUserCredentialsActivity::class.java,
            shadowOf(host).nextStartedActivity).setup().get()
        // The same field takes the email and then, once the screen has moved on, the password.
        type(screen, "ana@combate.example")
        type(screen, "combate123")
        assertEquals("login 6807", next())
        // A successful login finishes the screen.
        assertTrue(screen.isFinishing)
    }

    private fun type(screen: TvUserCredentialsActivity, text: String) {
        // 200 ms of emulated time first lets the screen settle before the field is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val field = screen.findViewById<EditText>(R.id.fragment_tv_user_credential_edit_text)
        field.setText(text)
        // The Done action submits the field's text as the keyboard's Done key would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    @Test
    fun validationWithoutNetworkFailsAndKeepsTheSession() {
        controller.loginWithEmailAndPassword("bruno@combate.example", "combate456", recorder)
        assertEquals("login 6807", next())
        TvSessionController.crossAuthService.userService.setEnvironment(Environment.QA) // a host this machine can't reach
        controller.updatePermissionToProduct(recorder)
        val result = next()
        // If the result is not a Throwable, the object itself is compared, so the failure shows
        // what arrived instead.
        assertEquals("Unexpected response", (result as? Throwable)?.message ?: result) // not "expired"
        // The failed validation leaves the session signed in.
        assertTrue(controller.isAuthenticated)
    }

    @Test
    fun validationWithoutAStoredUserFails() {
        // No login happens in this test, so there is no stored user to validate.
        controller.updatePermissionToProduct(recorder)
        assertTrue(next() is UserNotFoundError)
    }
}
