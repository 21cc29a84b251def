/*
 * Holds the id, user message and glbId of a login response, all as non-null strings.
 */
package tv.com.selvoro.sessioncontroller.domain

data class LoginResponseModel (

        val id: String,

        val userMessage: String,

        val glbId: String
)
