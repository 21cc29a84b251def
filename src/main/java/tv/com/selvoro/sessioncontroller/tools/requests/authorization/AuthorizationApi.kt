/*
 * Contract for an asynchronous authorization check reported through a callback.
 */
package tv.com.selvoro.sessioncontroller.tools.requests.authorization

interface AuthorizationApi {
    fun getAuthorization(serviceId: String, glbID: String, callback: (Boolean?, Throwable?) -> Unit)
}
