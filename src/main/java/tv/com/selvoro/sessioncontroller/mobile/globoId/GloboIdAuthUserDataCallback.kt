/*
 * Receives either the fetched SessionUser or the failure that prevented fetching it.
 */
package tv.com.selvoro.sessioncontroller.mobile.globoId

import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser

interface GloboIdAuthUserDataCallback {
    fun onGetUser(user: SessionUser)
    fun onFailure(exception: Throwable?)
}
