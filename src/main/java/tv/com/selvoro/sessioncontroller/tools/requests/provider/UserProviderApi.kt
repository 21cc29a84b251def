/*
 * Contract for asynchronously fetching a user's provider record through a callback.
 */
package tv.com.selvoro.sessioncontroller.tools.requests.provider

import tv.com.selvoro.sessioncontroller.domain.UserProviderResponseModel

interface UserProviderApi {
    fun getUserProvider(authToken: String, callback: (UserProviderResponseModel?, Throwable?) -> Unit)
}
