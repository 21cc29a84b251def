/*
 * Declares how callers obtain the authorization, login and user-provider request interfaces,
 * leaving the concrete clients to the implementing factory.
 */
package tv.com.selvoro.sessioncontroller.tools.requests

import tv.com.selvoro.sessioncontroller.tools.requests.authorization.AuthorizationApi
import tv.com.selvoro.sessioncontroller.tools.requests.login.LoginApi
import tv.com.selvoro.sessioncontroller.tools.requests.provider.UserProviderApi

interface ApiServiceFactoryProtocol {
    fun makeAuthorizationApi(): AuthorizationApi
    fun makeLoginApi(): LoginApi
    fun makeProviderApi(): UserProviderApi
}
