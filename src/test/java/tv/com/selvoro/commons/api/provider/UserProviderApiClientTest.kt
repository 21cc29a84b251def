/*
 * Calls UserProviderApiClient against the servers StubServers starts, for one user with provider
 * accounts and one without. providers() turns the asynchronous callback into a return value. It
 * pumps the main looper and polls a queue every 50 ms for up to 200 passes, about 10 s. It returns
 * the response model on success or the error on failure.
 */
package tv.com.selvoro.commons.api.provider

import android.os.Looper
import java.util.concurrent.LinkedBlockingQueue
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

@RunWith(RobolectricTestRunner::class)
class UserProviderApiClientTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() = StubServers.start()
    }

    private fun providers(glbId: String): Any {
        val results = LinkedBlockingQueue<Any>()
        // The queue carries the result across threads. When the model is null the error is stored,
        // and e!! throws if both are null.
        UserProviderApiClient().getUserProvider(glbId) { model, e -> results.put(model ?: e!!) }
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            results.poll()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun readsTheProviderAccountsOfAUser() {
        val accounts = (providers("1f0c2b7e9a4d4c58b3e6a1d2f7c8e9b0") as UserProviderResponseModel).providerAccounts
        assertEquals(listOf("operadora-sul"), accounts.map { it.slug })
        // The first channel of the first account has service ID 5125.
        assertEquals(5125L, accounts[0].channels[0].serviceID)
    }

    @Test
    fun aUserWithoutProviderIsAFailure() {
        // The failure is the client's own message for a request that did not complete or returned
        // no body.
        assertEquals("Não completou requisição ou body nulo", (providers("7d3e8a1b2c4f4e6a9b0c5d1e2f3a4b5c") as Throwable).message)
    }
}
