/*
 * Tests the device-code login of CrossAuthService against the stub server. A TV requests a token
 * with an eight-character user code, a phone account confirms that code, and the TV's polling
 * login then becomes authenticated. await turns a callback into a blocking result, and
 * phoneActivates plays the phone's two calls. The first test lets the service's delays run on
 * Robolectric's main-looper clock. The second injects a TimeHandler that queues each retry, so the
 * test fires retries itself and also sees the expired case.
 */
package com.selvoro.globoid.crossauth

import android.os.Looper
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

@RunWith(RobolectricTestRunner::class)
class CrossAuthServiceTest {

    companion object {
        const val SERVICE = "4654"
        const val ANA = "1f0c2b7e9a4d4c58b3e6a1d2f7c8e9b0" // an account in stubs/server/data/auth/crossauth.json

        @JvmStatic
        @BeforeClass
        fun servers() = StubServers.start()
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The callback's value and exception are queued as a pair but only the value is returned, so a
     * failure shows up as null. If nothing arrives within ten seconds, poll returns null and the
     * !! throws.
     */
    private fun <T> await(call: (Callback<T>) -> Unit): T? {
        val results = LinkedBlockingQueue<Pair<T?, Exception?>>()
        call { value, e -> results.put(value to e) }
        return results.poll(10, TimeUnit.SECONDS)!!.first
    }

    private fun requestToken(service: CrossAuthService): CrossAuthToken {
        service.environment = Environment.MOCK
        val token = await<CrossAuthToken> { service.requestAuthToken(SERVICE, "Combate TV", it) }!!
        assertEquals(8, token.userCode.length)
        assertEquals(CrossAuthStatus.PENDING, token.status)
        return token
    }

    /** The phone's part: the signed-in user confirms the code shown on the TV. */
    private fun phoneActivates(service: CrossAuthService, userCode: String) {
        val request = await<SessionRequestData> { service.startActivation(ANA, userCode, SERVICE, it) }!!
        assertEquals("Combate TV", request.productName)
        assertTrue(request.authorized)
        val activated = LinkedBlockingQueue<Any>()
        // A null argument stands for success and is replaced by the marker so it can be queued;
        // any error object fails the assert.
        service.activate(ANA, userCode, SERVICE) { activated.put(it ?: "activated") }
        assertEquals("activated", activated.poll(10, TimeUnit.SECONDS))
    }

    @Test
    fun tvIsSignedInWhenAPhoneActivatesItsUserCode() {
        val service = CrossAuthService.withContext(app)
        val token = requestToken(service)

        val login = LinkedBlockingQueue<CrossAuthToken>()
        // tryLogin starts before the phone activates, so its first polls meet a pending token.
        service.tryLogin(SERVICE, token) { result, _ -> result?.let(login::put) }
        phoneActivates(service, token.userCode)

        // the polls after each 401 wait on the emulated clock
        var result: CrossAuthToken? = null
        // Each of up to 100 rounds advances the looper clock 100 ms and then waits 100 ms for a
        // result, so delayed retries get to run. continue keeps looping while nothing has arrived.
        for (i in 1..100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            result = login.poll(100, TimeUnit.MILLISECONDS) ?: continue
            break
        }
        assertEquals(CrossAuthStatus.AUTHENTICATED, result!!.status)
        assertEquals(ANA, result.glbID)
    }

    @Test
    fun pollingRetriesUntilActivatedAndReportsExpiredTokens() {
        val retries = LinkedBlockingQueue<() -> Unit>()
        val provider = StaticDeviceInfoProvider("Sala", 28)
        // This handler never runs callbacks itself: it stores them so the test decides when each
        // retry happens, and reset empties the store.
        val service = CrossAuthService(provider, object : TimeHandler {
            override fun postDelayed(callback: () -> Unit, timeMillis: Long) = retries.put(callback)
            override fun reset() = retries.clear()
        }, AuthTokenMDNSDiscover(app, provider))
        val token = requestToken(service)

        val results = LinkedBlockingQueue<Pair<CrossAuthToken?, Exception?>>()
        service.tryLogin(SERVICE, token) { result, e -> results.put(result to e) }
        val retry = retries.poll(10, TimeUnit.SECONDS)!! // 401: poll again, nothing reported
        // An empty results queue after the first poll shows that a pending token is retried rather
        // than reported.
        assertTrue(results.isEmpty())

        phoneActivates(service, token.userCode)
        retry() // 200 with the GLBID cookie
        val (authenticated, _) = results.poll(10, TimeUnit.SECONDS)!!
        // The authenticated token keeps the user code and token and adds the account's id.
        assertEquals(CrossAuthToken(token.userCode, token.token, ANA, CrossAuthStatus.AUTHENTICATED), authenticated)

        // 404: unknown or expired token
        val expired = await<CrossAuthToken> { service.tryLogin(SERVICE, CrossAuthToken("ZZZZ2345", "gone"), it) }
        assertEquals(CrossAuthToken("ZZZZ2345", "gone", "", CrossAuthStatus.EXPIRED), expired)
    }
}
