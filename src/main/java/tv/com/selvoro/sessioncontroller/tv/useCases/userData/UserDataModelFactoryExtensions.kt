/*
 * Maps a GloboUser to a SessionUser. It copies glbID, name and email, turns a null photoURL into
 * an empty string and always leaves globoID empty.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.userData

import com.selvoro.globoid.crossauth.GloboUser
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.UserDataModelFactory

fun UserDataModelFactory.makeSessionUser(user: GloboUser): SessionUser {
        return SessionUser(
                globoID = "",
                glbID = user.glbID,
                name = user.name,
                photoURL = user.photoURL ?: "",
                email = user.email
        )
}
