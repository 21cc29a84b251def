package com.selvoro.video.player.network

import com.selvoro.video.player.cookies.CookiePersistence
import com.selvoro.video.player.extensions.toSchemeAndHost
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI

/**
 * Makes a cookie store persistent: the wrapped store answers as before, every change is written through to the
 * CookiePersistence by host (scheme and host of the URI, plus the list of stored hosts), and the cookies stored by
 * an earlier run are loaded back when the store is made.
 */
object CookieStoreProvider {

    fun wrap(cookieStore: CookieStore, persistence: CookiePersistence): CookieStore = PersistentCookieStore(cookieStore, persistence)

    private class PersistentCookieStore(
        private val memory: CookieStore,
        private val persistence: CookiePersistence
    ) : CookieStore by memory {

        // Insertion-ordered. Its own lock guards it because saves can come from any thread, while
        // the load answers on the main thread.
        private val hosts = LinkedHashSet<URI>()

        init {
            // The load is asynchronous. The store starts empty, and an earlier run's cookies
            // appear only once the callbacks return.
            persistence.loadStoredHosts(object : CookiePersistence.StoredHostsCallback {
                override fun onLoaded(hosts: Set<URI>) = hosts.forEach { host ->
                    remember(host)
                    persistence.loadCookies(host.toString(), object : CookiePersistence.CookiesCallback {
                        // Goes to memory directly, bypassing this class's add, so loading back
                        // writes nothing again.
                        override fun onLoaded(cookies: List<HttpCookie>) = cookies.forEach { memory.add(host, it) }
                    })
                }
            })
        }

        override fun add(uri: URI?, cookie: HttpCookie?) {
            memory.add(uri, cookie)
            save(uri)
        }

        // Saves the host even when nothing was removed.
        override fun remove(uri: URI?, cookie: HttpCookie?): Boolean = memory.remove(uri, cookie).also { save(uri) }

        override fun removeAll(): Boolean {
            // Snapshot and clear under the lock. Each old host then gets an empty list, so its
            // stored cookies go too.
            val stored = synchronized(hosts) { hosts.toList().also { hosts.clear() } }
            persistence.saveAllCookies(stored.associateWith { emptyList<HttpCookie>() }, object : CookiePersistence.CompletionCallback {
                override fun onComplete() {}
            })
            return memory.removeAll()
        }

        private fun save(uri: URI?) {
            // Every path of one scheme and host shares one entry. A null URI saves nothing.
            val host = uri?.toSchemeAndHost() ?: return
            // Writes the host's whole current list, not only the changed cookie.
            persistence.saveCookies(host, memory.get(host), null)
            persistence.saveStoredHosts(remember(host), null)
        }

        /** Adds a host to the stored ones; returns them all. */
        private fun remember(host: URI): Set<URI> = synchronized(hosts) { hosts.add(host); LinkedHashSet(hosts) }
    }
}
