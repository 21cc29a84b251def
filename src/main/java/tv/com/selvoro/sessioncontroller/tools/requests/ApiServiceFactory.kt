/*
 * Supplies the three request clients behind the ApiServiceFactoryProtocol interfaces, so callers
 * depend only on those interfaces. Each make call builds a new client, and each client builds its
 * own Retrofit service and reads its base URL at that moment.
 */
package tv.com.selvoro.sessioncontroller.tools.requests

import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.tools.requests.authorization.AuthorizationApi
import tv.com.selvoro.sessioncontroller.tools.requests.authorization.AuthorizationApiClient
import tv.com.selvoro.sessioncontroller.tools.requests.login.LoginApi
import tv.com.selvoro.sessioncontroller.tools.requests.login.LoginApiClient
import tv.com.selvoro.sessioncontroller.tools.requests.provider.UserProviderApi
import tv.com.selvoro.sessioncontroller.tools.requests.provider.UserProviderApiClient

internal class ApiServiceFactory(productService: ProductService) : ApiServiceFactoryProtocol {
    override fun makeAuthorizationApi(): AuthorizationApi = AuthorizationApiClient()
    override fun makeLoginApi(): LoginApi = LoginApiClient()
    override fun makeProviderApi(): UserProviderApi = UserProviderApiClient()
}
