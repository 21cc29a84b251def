package com.selvoro.video.player.cookies

import java.net.HttpCookie
import java.net.URI

// Each operation's background result handed to its CookieStore2 callback.

fun StoredHostsResult(callback: CookieStore2.StoredHostsCallback): (Set<URI>) -> Unit = { callback.onLoaded(it) }

fun TokenResult(callback: CookieStore2.TokenCallback): (String?) -> Unit = { callback.onLoaded(it) }

/**
 * The Boolean outcome is dropped and a null callback skipped; only HostsSaveResult passes the
 * outcome on.
 */
fun SaveTokenResult(callback: CookieStore2.CompletionCallback?): (Boolean) -> Unit = { callback?.onComplete() }

fun CookiesResult(callback: CookieStore2.CookiesCallback): (List<HttpCookie>) -> Unit = { callback.onLoaded(it) }

fun SaveCookiesResult(callback: CookieStore2.CompletionCallback?): (Boolean) -> Unit = { callback?.onComplete() }

/**
 * Unlike the single saves, this callback is required.
 */
fun SaveAllCookiesResult(callback: CookieStore2.CompletionCallback): (Unit) -> Unit = { callback.onComplete() }

fun HostsSaveResult(callback: CookieStore2.HostsSaveCallback?): (Boolean) -> Unit = { callback?.onSaved(it) }
