/*
 * Contract for reading, saving and deleting per-service permission flags, implemented by
 * UserPermissionRepository.
 */
package tv.com.selvoro.sessioncontroller.tools.userData.repository

interface UserPermissionRepositoryProtocol {
    fun getHasPermission(productService: String) : Boolean
    fun saveHasPermission(productService: String, hasPermission: Boolean)
    fun deletePermission(productService: String)
    fun deleteAllPermissions()
}
