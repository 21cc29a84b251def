/*
 * Tests the cookie store that CookieStoreProvider.wrap builds over an in-memory CookieManager
 * store with a CookiePersistenceImpl behind it. One test shows that a fresh wrapped store,
 * standing for a later run, sees a cookie added through an earlier one. The other shows that
 * removeAll also empties the hosts kept in the persistence. Loading finishes later, so idleUntil
 * pumps the main looper and sleeps until the expected state appears.
 */
package com.selvoro.video.player.network

import android.os.Looper.getMainLooper
import com.selvoro.video.player.cookies.CookiePersistenceImpl
import com.selvoro.video.player.cookies.CookiePersistence
import io.clappr.player.base.BaseObject
import java.net.CookieManager
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

@RunWith(RobolectricTestRunner::class)
class CookieStoreProviderTest {

    companion object {
        /** Started before any test sets TLS up, so that the stub servers' certificate is trusted whatever class runs first. */
        @BeforeClass @JvmStatic
        fun startServers() = StubServers.start()
    }

    /**
     * Cookies below use this host as domain and "/" as path, so they match this URI.
     */
    private val uri = URI("https://security.video.vendor.example/videos/1001")

    @Before
    fun setUp() {
        BaseObject.context = RuntimeEnvironment.getApplication() // the Application's part (Player.initialize)
    }

    /**
     * Stays null until the persistence callback reports; a non-null value marks the load as done.
     */
    private var stored: Set<URI>? = null

    /**
     * Each call makes a new persistence over the same Application, so only what was actually
     * stored links one store to the next.
     */
    private fun persistence() = CookiePersistenceImpl(RuntimeEnvironment.getApplication())

    /**
     * Each store wraps its own new CookieManager, so a cookie can reach the next store only
     * through the persistence.
     */
    private fun newStore(): CookieStore = CookieStoreProvider.wrap(CookieManager().cookieStore, persistence())

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    @Test
    fun cookiesOfOneRunAreThereInTheNext() {
        newStore().add(uri, HttpCookie("session", "abc").apply { domain = uri.host; path = "/" })
        val next = newStore() // a later run, over the same persistence
        // The next store's get is empty until its load from the persistence has completed.
        idleUntil { next.get(uri).isNotEmpty() }
        assertEquals("abc", next.get(uri).single().value)
    }

    @Test
    fun removedCookiesAreGoneFromThePersistence() {
        val store = newStore()
        store.add(uri, HttpCookie("session", "abc").apply { domain = uri.host; path = "/" })
        store.removeAll()
        persistence().loadStoredHosts(object : CookiePersistence.StoredHostsCallback {
            override fun onLoaded(hosts: Set<URI>) {
                stored = hosts
            }
        })
        idleUntil { stored != null }
        // An empty set, not null, is expected: the load completes and reports no hosts.
        assertEquals(emptySet<URI>(), stored)
    }
}
