/*
 * Each factory wraps a CookiePersistence callback in a function that forwards the background
 * result to it. Where the callback is nullable, a null callback turns the function into a no-op.
 */
package com.selvoro.video.player.cookies

import java.net.HttpCookie
import java.net.URI

// Each operation's background result handed to its CookiePersistence callback.

fun StoredHostsResult(callback: CookiePersistence.StoredHostsCallback): (Set<URI>) -> Unit = { callback.onLoaded(it) }

fun TokenResult(callback: CookiePersistence.TokenCallback): (String?) -> Unit = { callback.onLoaded(it) }

/**
 * The Boolean success flag is dropped, and completion is signalled either way.
 */
fun SaveTokenResult(callback: CookiePersistence.CompletionCallback?): (Boolean) -> Unit = { callback?.onComplete() }

fun CookiesResult(callback: CookiePersistence.CookiesCallback): (List<HttpCookie>) -> Unit = { callback.onLoaded(it) }

fun SaveCookiesResult(callback: CookiePersistence.CompletionCallback?): (Boolean) -> Unit = { callback?.onComplete() }

/**
 * Takes Unit, since saving all cookies yields no result.
 */
fun SaveAllCookiesResult(callback: CookiePersistence.CompletionCallback): (Unit) -> Unit = { callback.onComplete() }

/**
 * The only save wrapper that passes its Boolean flag on.
 */
fun HostsSaveResult(callback: CookiePersistence.HostsSaveCallback?): (Boolean) -> Unit = { callback?.onSaved(it) }
