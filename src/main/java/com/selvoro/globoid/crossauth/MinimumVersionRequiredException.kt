/*
 * Raised when versions don't match up, with a message that names both the required and the current
 * integer version.
 */
package com.selvoro.globoid.crossauth

internal class MinimumVersionRequiredException(
        requiredVersion: Int,
        currentVersion: Int)
    : Exception("Minimum required version is $requiredVersion, current version is $currentVersion")
