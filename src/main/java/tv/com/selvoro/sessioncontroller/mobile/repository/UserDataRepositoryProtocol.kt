/*
 * Defines the contract for the user store: read, save and delete the profile, plus a Boolean
 * permission flag kept per product-service string.
 */
package tv.com.selvoro.sessioncontroller.mobile.repository

import tv.com.selvoro.sessioncontroller.domain.UserAuthorizer
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser

interface UserDataRepositoryProtocol {
    fun getUserData(sessionUser: SessionUser): UserDataModel?
    fun saveUserData(profile: UserAuthorizer?)
    fun deleteUserData()

    fun getHasPermission(productService: String): Boolean
    fun saveHasPermission(productService: String, hasPermission: Boolean)
}
