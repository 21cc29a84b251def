package br.tv.horizonte.combate.vod.android.utils

/**
 * This enum is related to user status
 * It means logged when is authenticated and user valid.
 * It means not logged when user is not authenticated.
 * It means logget not provisioned when is authenticated and user not valid.
 */
enum class UserStatus {
    /**
     * Reordering these constants changes their ordinal values.
     */
    logged, logget_not_provisioned, not_logged
}
