package br.tv.horizonte.combate.vod.android.utils

/**
 * This interface is used to notify updating in UserValidationController.
 */
interface UserValidationControllerListener {
    /**
     * Receives true when a reload starts and false when it finishes.
     */
    fun userDataDidUpdateReloadingDataStatus(isReloading: Boolean)
}
