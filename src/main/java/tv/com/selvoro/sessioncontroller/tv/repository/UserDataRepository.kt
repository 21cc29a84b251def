/*
 * Persists the signed-in user's profile as a JSON string in a private SharedPreferences file.
 * Per-service permission reads and writes are forwarded to a UserPermissionRepository built on the
 * same file. The register overloads set a process-wide instance; the Context overload creates the
 * permission repository before constructing this class.
 */
package tv.com.selvoro.sessioncontroller.tv.repository

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.tools.userData.repository.UserPermissionRepository
import tv.com.selvoro.sessioncontroller.tools.userData.repository.UserPermissionRepositoryProtocol

class UserDataRepository constructor(private val sharedPreferences: SharedPreferences) : UserDataRepositoryProtocol {

    // region companion object
    companion object {
        private const val PREF_NAME = "tv.com.selvoro.sessioncontroller.Preferences"
        private const val PROFILE_CODE_KEY = "tv.com.selvoro.sessioncontroller.UserProfileKey"

        /**
         * Reading this before either register overload has run throws
         * UninitializedPropertyAccessException; the private setter leaves register as the only way
         * to replace it.
         */
        internal lateinit var instance: UserDataRepositoryProtocol
            private set

        fun register(context: Context) {
            val sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            // Must run before the constructor call below, because the userPermissionRepository
            // field reads UserPermissionRepository.instance during construction.
            UserPermissionRepository.register(sharedPreferences)
            register(UserDataRepository(sharedPreferences))
        }

        fun register(repository: UserDataRepositoryProtocol) {
            instance = repository
        }
    }
    // endregion

    // region instance variable
    private val serializer by lazy { Gson() }
    private val userPermissionRepository: UserPermissionRepositoryProtocol = UserPermissionRepository.instance
    // endregion

    // region UserDataRepositoryProtocol
    override fun getUserData(): UserDataModel? {
        // A missing key passes null to Gson, which returns null; malformed JSON or any other
        // exception is also turned into null rather than thrown.
        return try {
            val jsonString = sharedPreferences.getString(PROFILE_CODE_KEY, null)
            serializer.fromJson(jsonString, UserDataModel::class.java)
        } catch (e: Exception) {
            null
        }
    }

    override fun saveUserData(profile: UserDataModel) {
        val jsonString = serializer.toJson(profile)
        sharedPreferences.edit().putString(PROFILE_CODE_KEY, jsonString).apply()
    }

    override fun deleteUserData() {
        // Permissions are cleared together with the profile. apply() updates the in-memory values
        // at once and writes to disk in the background.
        userPermissionRepository.deleteAllPermissions()
        sharedPreferences.edit().remove(PROFILE_CODE_KEY).apply()
    }

    override fun getHasPermission(productService: String): Boolean {
        return userPermissionRepository.getHasPermission(productService)
    }

    override fun saveHasPermission(productService: String, hasPermission: Boolean) {
        userPermissionRepository.saveHasPermission(productService, hasPermission)
    }
    // endregion
}
