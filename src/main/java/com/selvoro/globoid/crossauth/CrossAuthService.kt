/*
 * Drives a login flow between two devices against a remote login service, over one shared OkHttp
 * client. The device that wants to log in calls requestAuthToken for a user code and token,
 * advertises them through the discovery component, and polls tryLogin until it gets a GLBID
 * cookie, an expired token or an error. A device that is already logged in waits for those
 * advertisements with listenForCrossLoginRequest, then confirms the code with startActivation and
 * activate, sending its glbID as a header. Every result arrives asynchronously through a callback,
 * and stop cancels the shared client's calls, discovery and the time handler's pending work.
 */
package com.selvoro.globoid.crossauth

import android.content.Context
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.CookieJar
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Call sites below pass either a value or an exception, with null in the other slot.
 */
typealias Callback<T> = (T?, Exception?) -> Unit
typealias CrossLoginRequestHandler = (CrossLoginRequest?, Exception?) -> Unit

/**
 * All three collaborators are passed in, so they can be replaced; the Builder companion wires up
 * the Android ones.
 */
class CrossAuthService(private val provider: DeviceInfoProvider,
                       internal val timeHandler: TimeHandler,
                       internal val autoDiscover: AuthTokenAutoDiscover) {

    /**
     * Because the companion is named Builder, callers write CrossAuthService.withContext(context).
     */
    companion object Builder {
        fun withContext(context: Context): CrossAuthService {
            // Both Android dependencies get the application context, so the service holds no
            // reference to the Context it was given.
            val provider: DeviceInfoProvider = AndroidDeviceInfoProvider(context.applicationContext)
            val timeHandler: TimeHandler = AndroidTimeHanlder()
            val autoDiscover: AuthTokenAutoDiscover = AuthTokenMDNSDiscover(context.applicationContext, provider)
            return CrossAuthService(provider, timeHandler, autoDiscover)
        }
    }

    /**
     * This is the delay between two tryLogin polls while the service keeps answering 401.
     */
    internal val attemptIntervalInMS: Long = 100
    private val contentType = MediaType.parse("application/json; charset=utf-8")
    /**
     * Spaces around the equals sign are allowed, and the capture stops before the first semicolon.
     */
    internal val glbidRegex = Regex("GLBID\\s*=\\s*([^;]+)")
    /**
     * No cookies are stored, so GLBID is read only from the Set-Cookie header, and redirects are
     * not followed, so tryLogin sees the service's own status code.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(5000, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true)
            .cookieJar(CookieJar.NO_COOKIES)
            .followRedirects(false)
            .build()

    /**
     * This reads and writes global state in CrossAuthURLs, so a change applies to every instance.
     */
    var environment: Environment
        get() = CrossAuthURLs.environment
        set(env) { CrossAuthURLs.environment = env }

    /** The user API of the same login service; its environment is set apart (setEnvironment). */
    val userService = UserService()

    /** Ends this device's login: pending polling and discovery stop; the login service ends the session (glbID). */
    fun logoutUser(glbID: String?) {
        // Polling and discovery stop before the logout request is sent.
        stop()
        glbID?.let { userService.logout(it) }
    }

    /**
     * The JSON response must contain both user_code and token; a null body, invalid JSON or a
     * missing field all end in UnexpectedResponseException.
     */
    fun requestAuthToken(serviceID: String,
                         productName: String,
                         callback: Callback<CrossAuthToken> = { _,_ -> }) {
        val `object` = JSONObject()
        `object`.put("product_name", productName)
        `object`.put("device_name", this.provider.deviceName)
        val request = Request.Builder()
                .url(CrossAuthURLs.requestLogin(serviceID))
                .post(RequestBody.create(this.contentType, `object`.toString()))
                .build()
        client.newCall(request).enqueue(object : okhttp3.Callback {

            override fun onFailure(call: Call?, e: IOException?) {
                callback(null, UnexpectedResponseException(e))
            }

            override fun onResponse(call: Call?, response: Response?) {
                try {
                    val string = response?.body()?.string()
                    if (string == null) {
                        callback(null, UnexpectedResponseException())
                        return
                    }
                    val obj = JSONObject(string)
                    val userCode = obj.getString("user_code")
                    val token = obj.getString("token")
                    callback(CrossAuthToken(userCode = userCode, token = token), null)
                } catch (exception: Exception) {
                    // Every parse failure is caught here, so the callback still runs exactly once
                    // for this response.
                    exception.printStackTrace()
                    callback(null, UnexpectedResponseException())
                }
            }

        })
    }

    /**
     * Each 401 reply schedules the same call again, so the callback runs only once, when a
     * terminal status arrives.
     */
    fun tryLogin(serviceID: String,
                 authToken: CrossAuthToken,
                 callback: Callback<CrossAuthToken>) {
        val `object` = JSONObject()
        `object`.put("token", authToken.token)
        val request = Request.Builder().url(CrossAuthURLs.authWithToken(serviceID))
                .post(RequestBody.create(this.contentType, `object`.toString()))
                .build()
        this.client.newCall(request).enqueue(object : okhttp3.Callback {

            override fun onFailure(call: Call?, e: IOException?) {
                callback(null, UnexpectedResponseException(e))
            }

            override fun onResponse(call: Call?, response: Response) {
                when (response.code()) {
                    200, 201 -> {
                        // A missing header becomes an empty string, the regex then finds nothing,
                        // and the flow ends in an error.
                        val cookie = response.header("Set-Cookie") ?: ""
                        val glbidResult = glbidRegex.find(cookie)
                        if (glbidResult == null) {
                            callback(null, UnexpectedResponseException())
                            return
                        }
                        // Group 1 is the GLBID value up to the next semicolon, for example "abc"
                        // from "GLBID=abc; Path=/".
                        // The session's account comes with the token, from the user API.
                        userService.getUser(glbidResult.groupValues[1]) { user, e ->
                            if (user == null) callback(null, e ?: UnexpectedResponseException())
                            else callback(CrossAuthToken(authToken.userCode, authToken.token, user, CrossAuthStatus.AUTHENTICATED), null)
                        }
                    }
                    401 -> {
                        // Token not confirmed yet: poll again after the interval
                        timeHandler.postDelayed({ this@CrossAuthService.tryLogin(serviceID, authToken, callback) }, attemptIntervalInMS)
                    }
                    404 -> {
                        // Expiry is reported as a value, not an exception, so autoLogin can see
                        // the status and start over.
                        val updatedToken = CrossAuthToken(authToken, "", CrossAuthStatus.EXPIRED)
                        callback(updatedToken, null)
                    }
                    else -> {
                        // Any other status, for example 500, ends polling with an error.
                        callback(null, UnexpectedResponseException())
                    }
                }
            }

        })
    }

    /**
     * The callback runs at least twice: first with the freshly issued token, then with the final
     * result of tryLogin. Below SDK 21 it runs once, with an error.
     */
    fun autoLogin(serviceID: String,
                  productName: String,
                  callback: Callback<CrossAuthToken>) {
        if (provider.sdkVersion < 21) {
            callback(null, MinimumVersionRequiredException(21, provider.sdkVersion))
            return
        }
        this.requestAuthToken(serviceID, productName) { token, exception ->
            callback(token, exception)
            if (token != null) {
                // serviceID must parse as an Int here, because discovery carries it as a number.
                autoDiscover.registerService(productName, token, serviceID.toInt())
                tryLogin(serviceID, token) { updatedToken, exception_ ->
                    // An expired token starts the whole flow over with a new one
                    if (updatedToken?.status == CrossAuthStatus.EXPIRED) {
                        autoLogin(serviceID, productName, callback)
                    } else {
                        // Advertising stops before the final result is delivered.
                        autoDiscover.unregisterService()
                        callback(updatedToken, exception_)
                    }
                }
            }
        }
    }

    fun listenForCrossLoginRequest(callback: CrossLoginRequestHandler) {
        if (provider.sdkVersion < 21) {
            callback(null, MinimumVersionRequiredException(21, provider.sdkVersion))
            return
        }
        // The numeric service ID from discovery comes back as a string, so the other methods can
        // use it directly.
        autoDiscover.waitForService { productName, userCode, serviceID ->
            callback(CrossLoginRequest(productName, serviceID.toString(), userCode), null)
        }
    }

    /**
     * Status 200 and status 401 both parse the body, and the succeed flag tells them apart; 404
     * means the user code was not found.
     */
    fun startActivation(glbID: String,
                        userCode: String,
                        serviceID: String,
                        callback: ((SessionRequestData?, Exception?) -> Unit)) {
        val `object` = JSONObject()
        `object`.put("user_code", userCode)
        val request = Request.Builder().addHeader("glbID", glbID)
            .url(CrossAuthURLs.startActivation(serviceID))
            .post(RequestBody.create(this.contentType, `object`.toString()))
            .build()
        this.client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                callback(null, UnexpectedResponseException(e))

            }
            override fun onResponse(call: Call?, response: Response) {
                val succeed: Boolean
                when (response.code()) {
                    200 -> {
                        succeed = true
                    }
                    401 -> {
                        succeed = false
                    }
                    404 -> {
                        callback(null, InvalidUserCodeException())
                        return
                    }
                    else -> {
                        callback(null, UnexpectedResponseException())
                        return
                    }
                }
                // This is reached only for 200 or 401, because every other status returned above.
                val string = response.body()?.string()
                if (string != null) {
                    val sessionRequestData: SessionRequestData
                    try {
                        val obj = JSONObject(string)
                        val productName = obj.getString("product_name")
                        val deviceName = obj.getString("device_name")
                        val serviceId = obj.getString("service_id")
                        sessionRequestData = SessionRequestData(productName, deviceName, serviceId,
                                                                succeed)
                    } catch (exception: JSONException) {
                        // JSON errors are passed on unchanged here, while the other methods wrap
                        // their errors in UnexpectedResponseException.
                        callback(null, exception)
                        return
                    }
                    callback(sessionRequestData, null)
                } else {
                    callback(null, UnexpectedResponseException())
                }
            }
        })
    }

    /**
     * Status 200 or 201 reports success as a null exception; 404 reports InvalidUserCodeException.
     */
    fun activate(glbID: String, userCode: String, serviceID: String, callback: (Exception?) -> Unit = { _ -> }) {
        val `object` = JSONObject()
        `object`.put("user_code", userCode)
        val request = Request.Builder().addHeader("glbID", glbID)
            .url(CrossAuthURLs.activate(serviceID))
            .post(RequestBody.create(this.contentType, `object`.toString())).build()
        this.client.newCall(request).enqueue(object : okhttp3.Callback {

            override fun onFailure(call: Call?, e: IOException?) {
                callback(UnexpectedResponseException(e))
            }

            override fun onResponse(call: Call?, response: Response) {
                when (response.code()) {
                    200, 201 -> {
                        callback(null)
                    }
                    404 -> {
                        callback(InvalidUserCodeException())
                    }
                    else -> {
                        callback(UnexpectedResponseException())
                    }
                }
            }

        })
    }

    /**
     * Because every request goes through this one client, cancelAll cancels them all, and reset is
     * applied to the time handler that schedules tryLogin retries.
     */
    fun stop() {
        autoDiscover.stopWaitingForService()
        autoDiscover.unregisterService()
        this.client.dispatcher().cancelAll()
        timeHandler.reset()
    }

}
