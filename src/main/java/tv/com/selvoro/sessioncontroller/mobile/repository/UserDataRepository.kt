/*
 * Keeps the signed-in profile as a JSON string in a private SharedPreferences file and rebuilds
 * user data from it, while per-service permission flags go to UserPermissionRepository on the same
 * preferences. The companion holds one process-wide instance. register(context) must run before
 * getInstance, and it registers the permission repository before building this one. getUserData
 * reads and parses the stored profile on every call, and yields null data input when nothing
 * usable is stored.
 */
package tv.com.selvoro.sessioncontroller.mobile.repository

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import tv.com.selvoro.sessioncontroller.domain.UserAuthorizer
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.UserDataModelFactory
import tv.com.selvoro.sessioncontroller.tools.userData.repository.UserPermissionRepository
import tv.com.selvoro.sessioncontroller.tools.userData.repository.UserPermissionRepositoryProtocol

class UserDataRepository private constructor(private val sharedPreferences: SharedPreferences):
        UserDataRepositoryProtocol {

    // region Companion
    companion object {
        private const val PROFILE_CODE_KEY = "tv.com.selvoro.sessioncontroller.UserProfileKey"
        private const val PREF_NAME = "tv.com.selvoro.sessioncontroller.Preferences"

        /**
         * Because this is lateinit, calling getInstance before any register overload throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: UserDataRepositoryProtocol

        private fun setInstance(instance: UserDataRepositoryProtocol) { this.instance = instance }
        internal fun getInstance(): UserDataRepositoryProtocol { return this.instance }
        /**
         * Accepts any implementation, so another protocol implementation can replace the
         * preferences-backed one.
         */
        fun register(repository: UserDataRepositoryProtocol) { this.setInstance(repository) }

        fun register(context: Context) {
            val preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            // Must come before the constructor on the next line, because the
            // userPermissionRepository initializer reads UserPermissionRepository.instance during
            // construction.
            UserPermissionRepository.register(preferences)
            register(UserDataRepository(preferences))
        }
    }
    // endregion

    // region private properties
    private val serializer: Gson by lazy { Gson() }
    private val userPermissionRepository: UserPermissionRepositoryProtocol = UserPermissionRepository.instance
    // endregion

    // region public functions
    override fun getUserData(sessionUser: SessionUser): UserDataModel? =
            UserDataModelFactory().makeUserData(sessionUser, getAuthorizerData())

    /**
     * A non-null profile is stored as JSON, while null removes the stored profile. Unlike
     * deleteUserData, a null profile leaves the permission flags in place.
     */
    @SuppressWarnings("ReturnCount")
    override fun saveUserData(profile: UserAuthorizer?) {
        profile?.let {
            val jsonString = this.serializer.toJson(it)
            // apply() writes to disk asynchronously, but the in-memory preferences change at once,
            // so a following getAuthorizerData sees the new value.
            this.sharedPreferences.edit().putString(PROFILE_CODE_KEY, jsonString).apply()
            return
        }
        this.sharedPreferences.edit().remove(PROFILE_CODE_KEY).apply()
    }

    /**
     * Clears the permission flags as well as the profile, which is what a logout needs.
     */
    override fun deleteUserData() {
        this.userPermissionRepository.deleteAllPermissions()
        this.sharedPreferences.edit().remove(PROFILE_CODE_KEY).apply()
    }

    override fun getHasPermission(productService: String) = this.userPermissionRepository.getHasPermission(productService)

    override fun saveHasPermission(productService: String, hasPermission: Boolean) =
            this.userPermissionRepository.saveHasPermission(productService, hasPermission)
    // endregion

    // region private functions
    @SuppressWarnings("TooGenericExceptionCaught")
    private fun getAuthorizerData(): UserAuthorizer? = try {
        // A missing key gives null, and Gson returns null for a null string, so getUserData
        // receives a null authorizer.
        val jsonString = this.sharedPreferences.getString(PROFILE_CODE_KEY, null)
        this.serializer.fromJson(jsonString, UserAuthorizer::class.java)
    } catch (e: Exception) {
        // Malformed or incompatible JSON is treated the same as having no stored profile.
        null
    }
    // endregion
}
