package com.selvoro.video.player.cookies

import java.net.HttpCookie
import java.net.URI

/**
 * Persistent store of the session token and of the cookies by host. Every operation runs in the background and
 * answers its callback on the main thread.
 */
interface CookiePersistence {

    interface StoredHostsCallback {
        fun onLoaded(hosts: Set<URI>)
    }

    interface TokenCallback {
        fun onLoaded(loadedToken: String?)
    }

    interface CompletionCallback {
        fun onComplete()
    }

    interface CookiesCallback {
        fun onLoaded(cookies: List<HttpCookie>)
    }

    interface HostsSaveCallback {
        fun onSaved(saved: Boolean)
    }

    /**
     * The hosts whose cookies were saved; each one is a key for loadCookies.
     */
    fun loadStoredHosts(callback: StoredHostsCallback)

    fun loadToken(callback: TokenCallback)

    /**
     * A null callback means nobody is told when the save ends.
     */
    fun saveToken(value: String, callback: CompletionCallback?)

    fun loadCookies(domain: String, callback: CookiesCallback)

    fun saveCookies(uri: URI, cookieList: List<HttpCookie>, callback: CompletionCallback?)

    /**
     * Unlike the other saves, its callback is required.
     */
    fun saveAllCookies(cookiesByURIs: Map<URI, List<HttpCookie>>, callback: CompletionCallback)

    /**
     * The callback gets whether the host set was written.
     */
    fun saveStoredHosts(uriSet: Set<URI>, callback: HostsSaveCallback?)
}
