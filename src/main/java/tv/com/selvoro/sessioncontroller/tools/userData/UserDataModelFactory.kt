/*
 * Builds UserDataModel, SessionUser and UserAuthorizer objects from session users and provider
 * lookup responses. On the main path, makeUserDataModel keeps only the provider accounts that have
 * a channel matching a service ID and takes the first match. It turns that account into a
 * UserAuthorizer and pairs it with a profile built from the SessionUser. makeSessionUser goes the
 * other way and rebuilds a SessionUser from a stored model. The factory holds no state, so one
 * instance can be reused.
 */
package tv.com.selvoro.sessioncontroller.tools.userData

import tv.com.selvoro.sessioncontroller.domain.ProductChannel
import tv.com.selvoro.sessioncontroller.domain.ProviderAccount
import tv.com.selvoro.sessioncontroller.domain.UserAuthorizer
import tv.com.selvoro.sessioncontroller.domain.UserDataModel
import tv.com.selvoro.sessioncontroller.domain.UserProfileModel
import tv.com.selvoro.sessioncontroller.domain.UserProviderResponseModel

class UserDataModelFactory {

    fun makeUserData(
        user: SessionUser,
        providerAccount: ProviderAccount?
    ): UserDataModel {
        val authorizer = makeUserAuthorizer(
            providerAccount = providerAccount
        )
        val profileModel = makeProfileModel(user)
        return UserDataModel(user.glbID, authorizer, profileModel)
    }

    fun makeUserData(
        user: SessionUser,
        userAuthorizer: UserAuthorizer?
    ): UserDataModel {
        val profileModel = makeProfileModel(user)
        return UserDataModel(user.glbID, userAuthorizer, profileModel)
    }

    fun makeProviderAccount(
        providerResponse: UserProviderResponseModel?,
        serviceID: String
    ): ProviderAccount? {
        // Wraps the single ID in a list and keeps the first matching account; the result is null
        // when the response is null or no account matches.
        return makeProviderAccount(providerResponse, listOf(serviceID))?.firstOrNull()
    }

    fun makeProviderAccount(
        providerResponse: UserProviderResponseModel?,
        serviceIDs: List<String>
    ): List<ProviderAccount>? {
        return providerResponse?.providerAccounts
            ?.filter { providerAccount ->
                providerAccount.channels.any { channel ->
                    val channelServiceID = channel.serviceID?.toString() ?: ""
                    channelServiceID in serviceIDs
                }
            }
    }

    /**
     * glbID is taken from the model's accessToken and globoID from the profile's peId, reversing
     * the mapping in makeProfileModel.
     */
    fun makeSessionUser(userData: UserDataModel): SessionUser {
        return SessionUser(
            globoID = userData.profile.peId,
            glbID = userData.accessToken,
            name = userData.profile.username,
            photoURL = userData.profile.userImage,
            email = userData.profile.userEmail,
        )
    }

    fun makeUserAuthorizer(providerAccount: ProviderAccount?): UserAuthorizer? {
        providerAccount ?: return null
        return with(providerAccount) {
            UserAuthorizer(
                isOwner = isOwner,
                ueid = ueid,
                slug = slug,
                name = name,
                imageUrl = image,
                whiteImageUrl = imageWhite,
                allowedProducts = channels.map { ProductChannel.fromResponseModel(it) }
            )
        }
    }

    internal fun makeProfileModel(user: SessionUser): UserProfileModel {
        return UserProfileModel(
            username = user.name,
            userImage = user.photoURL,
            userEmail = user.email,
            peId = user.globoID
        )
    }

    internal fun makeUserDataModel(
        serviceID: String,
        user: SessionUser,
        providerResponse: UserProviderResponseModel?
    ): UserDataModel {
        val providerAccount = makeProviderAccount(providerResponse, serviceID)
        return makeUserData(user, providerAccount)
    }
}
