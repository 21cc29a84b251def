/*
 * These statuses describe a cross-auth token; tryLogin sets AUTHENTICATED and EXPIRED.
 */
package com.selvoro.globoid.crossauth

enum class CrossAuthStatus {
    AUTHENTICATED,
    PENDING,
    EXPIRED
}
