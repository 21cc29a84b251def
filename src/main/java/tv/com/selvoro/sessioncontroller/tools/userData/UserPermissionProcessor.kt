/*
 * Answers authentication and product-permission questions for an optional user. It checks the
 * access token and asks the repository about the product's gliveServiceID or gsatServiceID, and
 * either permission suffices once authenticated.
 */
package tv.com.selvoro.sessioncontroller.tools.userData

import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.tools.userData.repository.UserPermissionRepositoryProtocol

internal class UserPermissionProcessor(
    val user: UserDataModel?,
    val productService: ProductService,
    val repository: UserPermissionRepositoryProtocol
) {

    fun isAuthenticated(): Boolean {
        // A null user or null token counts as unauthenticated.
        return user?.accessToken?.isNotEmpty() ?: false
    }

    fun hasPermissionToProduct(): Boolean {
        return this.isAuthenticated() && (this.isOTT() || this.hasPermissionToClosedMedia())
    }

    fun isOTT(): Boolean {
        return repository.getHasPermission(productService.gliveServiceID)
    }

    fun hasPermissionToClosedMedia(): Boolean {
        return repository.getHasPermission(productService.gsatServiceID)
    }
}
