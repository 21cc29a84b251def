/*
 * Holds a user's name, image, email and peId as one serializable value compared by content.
 */
package tv.com.selvoro.sessioncontroller.domain

import java.io.Serializable

data class UserProfileModel(
    val username: String,
    val userImage: String,
    val userEmail: String,
    val peId: String
) : Serializable
