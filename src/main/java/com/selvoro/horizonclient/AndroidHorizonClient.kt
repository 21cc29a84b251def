/*
 * Process-wide entry point that combines file-backed event storage, an Android ticker, a cached
 * OkHttp REST client and a platform string into one HorizonClient, then forwards env changes and
 * send calls to it. initialize() must run before send(). Until then env reads NONE and writes to
 * it are dropped.
 */
package com.selvoro.horizonclient

import android.content.Context
import android.os.Build
import java.net.MalformedURLException
import okhttp3.Cache
import okhttp3.OkHttpClient

object AndroidHorizonClient : WithHorizonEnvironment {

  class ClientNotInitializedException : Throwable()

  private var client: HorizonClient? = null

  /**
   * 1000 × 1024 = 1,024,000 bytes for the HTTP cache in the app's cache directory.
   */
  private const val MAX_CACHE_SIZE_IN_BYTES = 1000L * 1024L

  /**
   * [HorizonEnvironment] config
   */
  override var env: HorizonEnvironment
    get() = client?.env ?: HorizonEnvironment.NONE
    set(newValue) {
      client?.env = newValue
    }

  @Throws(AndroidEventsTicker.TickerAlreadyRunningException::class, MalformedURLException::class)
  fun initialize(context: Context, tenant: String, deviceGroup: String, userTracker: UserTracker) {
    val events = FileEventsStorage(context)
    val ticker = AndroidEventsTicker()
    val restClient = OkHttpClient
        .Builder()
        .cache(Cache(context.cacheDir, MAX_CACHE_SIZE_IN_BYTES))
        .build()
        .let { OkHttpRestClient(it) }
    val platform = "Mobile App: ${context.packageName} - Android API ${Build.VERSION.SDK_INT} - HorizonClient 0.3.0"
    // Each call replaces any earlier client, building a new storage, ticker and REST client.
    client = HorizonClient(
        tenant,
        deviceGroup,
        userTracker,
        events,
        restClient,
        ticker,
        platform
    )
  }

  @Throws(Throwable::class)
  fun send(
    id: String,
    version: String,
    contentType: String,
    url: Any,
    properties: Map<String, Any>
  ) {
    if (client == null) throw ClientNotInitializedException()

    client?.send(
        id = id,
        version = version,
        contentType = contentType,
        url = url as? String ?: "mobileapp://" + url::class.toString().replace("class ", ""),
        properties = properties
    )
  }
}
