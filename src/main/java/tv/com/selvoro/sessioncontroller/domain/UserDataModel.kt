/*
 * Bundles an access token, an optional authorizer and a profile, and turns them into a SessionUser
 * through a newly created UserDataModelFactory.
 */
package tv.com.selvoro.sessioncontroller.domain

import java.io.Serializable

import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.UserDataModelFactory

class UserDataModel(
    val accessToken: String,
    authorizer: UserAuthorizer?,
    val profile: UserProfileModel
) : Serializable {

    /**
     * The setter is internal, so only code in this module can replace the authorizer; it may be
     * null.
     */
    var authorizer: UserAuthorizer? = authorizer
        internal set

    internal fun toSessionUser(): SessionUser {
        return UserDataModelFactory().makeSessionUser(this)
    }
}
