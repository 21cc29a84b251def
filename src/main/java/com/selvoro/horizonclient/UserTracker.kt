/*
 * Supplies user data by invoking the callback with two strings.
 */
package com.selvoro.horizonclient

interface UserTracker {
    fun getUser(fn: (String, String) -> Unit)
}
