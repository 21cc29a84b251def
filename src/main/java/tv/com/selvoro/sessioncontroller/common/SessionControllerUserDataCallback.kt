/*
 * Receives the newly requested user data, or an error, possibly null, when the request fails.
 */
package tv.com.selvoro.sessioncontroller.common

import tv.com.selvoro.sessioncontroller.domain.UserDataModel

interface SessionControllerUserDataCallback {

    fun sessionControllerDidRequestUserData(newUser: UserDataModel)

    fun sessionControllerDidFailToRequestUserData(error: Throwable?)
}
