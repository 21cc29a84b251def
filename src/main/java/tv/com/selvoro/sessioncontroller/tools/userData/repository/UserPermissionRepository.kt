/*
 * Stores a boolean permission flag per service name in SharedPreferences and also tracks which
 * names have been saved, so that deleteAllPermissions can find and remove every flag. Each flag
 * sits under a key formed by prefixing the service name. The names are kept in a separate string
 * set under SERVICE_IDS. Every write uses apply, so the change is visible in memory at once and
 * written to disk asynchronously. Code reaches the repository through the companion's instance,
 * which register must set before anything reads it.
 */
package tv.com.selvoro.sessioncontroller.tools.userData.repository

import android.content.SharedPreferences

class UserPermissionRepository private constructor(
    private val sharedPreferences : SharedPreferences
    ) : UserPermissionRepositoryProtocol {

    /**
     * Returns false for a service that was never saved or has since been deleted.
     */
    override fun getHasPermission(productService: String) : Boolean {
        val key = permissionKey(productService)
        return this.sharedPreferences.getBoolean(key, false)
    }

    override fun saveHasPermission(productService: String, hasPermission: Boolean) {
        val key = permissionKey(productService)
        // The tracked set holds the raw service name, which deletePermission prefixes again.
        this.addProductServicePermission(productService)
        // A stored false still leaves the name in the tracked set, so it is cleared by
        // deleteAllPermissions like any other flag.
        this.sharedPreferences.edit().putBoolean(key, hasPermission).apply()
    }

    override fun deletePermission(productService: String) {
        val key = permissionKey(productService)
        this.removeProductServicePermission(productService)
        this.sharedPreferences.edit().remove(key).apply()
    }

    override fun deleteAllPermissions() {
        // Each deletePermission call removes the flag and that name from the tracked set, so the
        // set ends up empty.
        this.getProductServicesSermissions().forEach {
            this.deletePermission(it)
        }
    }

    private fun addProductServicePermission(productService: String) {
        // The set returned by getStringSet must not be changed in place, so a copy is edited and
        // written back as a new set.
        val productServicesSet = this.getProductServicesSermissions().toMutableList()
        // Saving an already tracked name skips the extra write.
        if (!productServicesSet.contains(productService)) {
            productServicesSet.add(productService)
            this.sharedPreferences.edit().putStringSet(
                SERVICE_IDS,
                productServicesSet.toSet()
            ).apply()
        }
    }

    private fun removeProductServicePermission(productService: String) {
        val productServicesSet = this.getProductServicesSermissions().toMutableList()
        // Removing a name that is not tracked leaves the stored set alone.
        if (productServicesSet.contains(productService)) {
            productServicesSet.remove(productService)
            this.sharedPreferences.edit().putStringSet(
                SERVICE_IDS,
                productServicesSet.toSet()
            ).apply()
        }
    }

    private fun permissionKey(productService: String) : String {
        // No separator is added: "music" becomes
        // "tv.com.selvoro.sessioncontroller.ServiceKeymusic".
        return PREF_SERVICE_KEY + productService
    }

    private fun getProductServicesSermissions() : Set<String> {
        // The elvis turns a null from the platform call into an empty set.
        return this.sharedPreferences.getStringSet(SERVICE_IDS, emptySet()) ?: setOf()
    }

    companion object {
        private const val PREF_SERVICE_KEY = "tv.com.selvoro.sessioncontroller.ServiceKey"
        private const val SERVICE_IDS = "tv.com.selvoro.sessioncontroller.Services"

        /**
         * Reading this before any register call throws UninitializedPropertyAccessException.
         */
        internal lateinit var instance : UserPermissionRepositoryProtocol
            private set

        /**
         * Replaces any previously registered instance with the given implementation.
         */
        fun register(repository: UserPermissionRepositoryProtocol) {
            this.instance = repository
        }

        /**
         * The constructor is private, so this is the only way to build the preferences-backed
         * repository.
         */
        fun register(preferences : SharedPreferences) {
            val repository = UserPermissionRepository(preferences)
            this.register(repository)
        }
    }
}
