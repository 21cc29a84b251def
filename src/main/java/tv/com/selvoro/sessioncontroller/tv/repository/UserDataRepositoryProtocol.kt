/*
 * Declares the storage operations for the user profile and per-service permission flags that
 * callers reach through UserDataRepository.instance.
 */
package tv.com.selvoro.sessioncontroller.tv.repository

import tv.com.selvoro.sessioncontroller.domain.UserDataModel

interface UserDataRepositoryProtocol {
    fun getUserData(): UserDataModel?
    fun saveUserData(profile: UserDataModel)
    fun deleteUserData()
    fun getHasPermission(productService: String): Boolean
    fun saveHasPermission(productService: String, hasPermission: Boolean)
}
