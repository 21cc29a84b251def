/*
 * Persists cookies, a stored host list and a token in one private SharedPreferences file, with
 * every read and write done off the main thread. Each public method wraps its work in a
 * WeakContextTask. The lambda runs in doInBackground, and its return value reaches a result
 * adapter around the caller's callback in onPostExecute. Cookies are stored as sets of JSON
 * strings keyed by URI string, next to the fixed storedHosts and token keys.
 */
package com.selvoro.video.player.cookies

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import com.selvoro.video.player.extensions.fromJson
import com.selvoro.video.player.extensions.toJson
import com.selvoro.video.player.logging.Logger
import io.clappr.player.base.BaseObject
import java.lang.ref.WeakReference
import java.net.HttpCookie
import java.net.URI
import org.json.JSONException

class CookiePersistenceImpl(val context: Context) : CookiePersistence {

    /**
     * Stored host strings are turned back into URIs, and when nothing has been saved the callback
     * receives an empty set.
     */
    override fun loadStoredHosts(callback: CookiePersistence.StoredHostsCallback) {
        WeakContextTask(
            WeakReference(context),
            { parseUris(sharedPreferences.getStringSet(storedHostsKey, emptySet())).toSet() },
            StoredHostsResult(callback)
        ).execute()
    }

    override fun loadToken(callback: CookiePersistence.TokenCallback) {
        WeakContextTask(
            WeakReference(context),
            { sharedPreferences.getString(tokenKey, null) },
            TokenResult(callback)
        ).execute()
    }

    /**
     * commit writes synchronously on the worker thread, and its Boolean success value is what
     * SaveTokenResult receives.
     */
    override fun saveToken(value: String, callback: CookiePersistence.CompletionCallback?) {
        WeakContextTask(
            WeakReference(context),
            { sharedPreferences.edit().putString(tokenKey, value).commit() },
            SaveTokenResult(callback)
        ).execute()
    }

    override fun loadCookies(domain: String, callback: CookiePersistence.CookiesCallback) {
        WeakContextTask(WeakReference(context), {
            try {
                val stringSet = sharedPreferences.getStringSet(domain, emptySet())
                stringSet.map { fromJson(it) }
            } catch (e: JSONException) {
                // A single unparseable entry clears the whole file, including the token and stored
                // hosts, and the callback then receives an empty list.
                sharedPreferences.edit().clear().commit()
                emptyList()
            }
        }, CookiesResult(callback)).execute()
    }

    /**
     * Cookies whose toJson throws are logged and dropped, so the returned set can hold fewer
     * entries than cookieList.
     */
    private fun serializeCookies(cookieList: List<HttpCookie>): MutableSet<String> {
        return mutableSetOf<String>().apply {
            for (cookie in cookieList) {
                try {
                    add(cookie.toJson())
                } catch (e: Exception) {
                    Logger.log(logTag, e.message ?: "Cookie not serialized", e)
                }
            }
        }
    }

    private fun Set<URI>.toUriStrings(): Set<String> {
        // A LinkedHashSet keeps the iteration order of the source set.
        return LinkedHashSet<String>().let { destination ->
            forEach { destination.add(it.toString()) }
            destination
        }
    }

    private fun removeKey(key: String) {
        sharedPreferences.edit().remove(key).commit()
    }

    private fun parseUris(strings: Set<String>): MutableSet<URI> {
        // URI.create throws IllegalArgumentException on a malformed string, and nothing here
        // catches it.
        return strings.map { URI.create(it) }.toMutableSet()
    }

    override fun saveCookies(uri: URI, cookieList: List<HttpCookie>, callback: CookiePersistence.CompletionCallback?) {
        WeakContextTask(
            WeakReference(context),
            {
                val set = serializeCookies(cookieList)
                // The key is the full URI string, so loadCookies finds these entries only when it
                // is given that same string as its domain.
                sharedPreferences.edit().putStringSet(uri.toString(), set).commit()
            },
            SaveCookiesResult(callback)
        ).execute()
    }

    override fun saveAllCookies(cookiesByURIs: Map<URI, List<HttpCookie>>, callback: CookiePersistence.CompletionCallback) {
        WeakContextTask(
            WeakReference(context),
            {
                for (uri in cookiesByURIs.keys) {
                    removeKey(uri.toString())
                }
                removeKey(storedHostsKey)
            },
            SaveAllCookiesResult(callback)
        ).execute()
    }

    override fun saveStoredHosts(uriSet: Set<URI>, callback: CookiePersistence.HostsSaveCallback?) {
        WeakContextTask(
            WeakReference(context),
            {
                val storedHostsStrings = uriSet.toUriStrings()
                // This replaces the whole stored host set rather than merging it with what was
                // saved before.
                sharedPreferences.edit().putStringSet(storedHostsKey, storedHostsStrings).commit()
            },
            HostsSaveResult(callback)
        ).execute()
    }

    /**
     * The file is first touched inside a task lambda, so it is opened on a worker thread.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
    }

    companion object {
        /**
         * The name is built once from BaseObject.context, and if that context is null when the
         * companion initialises, the template inserts the text null as the prefix.
         */
        private val sharedPreferencesName =
            "${BaseObject.context?.applicationContext?.packageName}.com.selvoro.video.player.sharedPreferences"
        private var logTag = "CookiePersistenceImpl"
        private var storedHostsKey = "storedHosts"
        private var tokenKey = "token"
    }

    /**
     * AsyncTask with WeakReference able to execute any task, however,
     * if the received Context is no longer referenced, the task result isn't returned.
     */
    class WeakContextTask<T>(
        private val contextWeakReference: WeakReference<Context>,
        private val doInBackGround: () -> T,
        private val onSuccess: (T) -> Unit
    ) : AsyncTask<Unit, Unit, T>() {

        override fun doInBackground(vararg params: Unit): T {
            return doInBackGround()
        }

        override fun onPostExecute(result: T) {
            // This runs on the main thread after the work finishes, and if the Context has been
            // collected the result is discarded and the callback never fires.
            contextWeakReference.get() ?: return
            onSuccess(result)
        }
    }
}
