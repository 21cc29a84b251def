package tv.com.selvoro.sessioncontroller.mobile.useCases.userData

import com.selvoro.globoidsdk.model.GloboUser
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.UserDataModelFactory

/**
 * The login SDK's user as a SessionUser; a missing photo URL becomes an empty string.
 */
fun UserDataModelFactory.makeSessionUser(user: GloboUser): SessionUser {
        // A missing globo ID also becomes an empty string; glbID, name and email are passed as the
        // SDK gives them.
        return SessionUser(
                globoID = user.globoID() ?: "",
                glbID = user.glbId,
                name = user.name,
                photoURL = user.photoURL ?: "",
                email = user.email
        )
}
