package com.selvoro.globoid.crossauth

/**
 * The account of a login session (GLBID), as the login service's user API gives it.
 */
data class GloboUser(
        val name: String,
        val email: String,
        val globoID: String,
        val glbID: String,
        val gender: String?,
        val birthdate: String?,
        val photoURL: String?)
