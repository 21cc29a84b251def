package tv.com.selvoro.sessioncontroller.tv.globoId

import com.selvoro.globoid.crossauth.CrossAuthStatus
import com.selvoro.globoid.crossauth.CrossAuthToken
import com.selvoro.globoid.crossauth.GloboUser
import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser
import tv.com.selvoro.sessioncontroller.tools.userData.UserDataModelFactory
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthTokenStatus.AUTHENTICATED
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthTokenStatus.EXPIRED
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthTokenStatus.PENDING
import tv.com.selvoro.sessioncontroller.tv.useCases.userData.makeSessionUser

/**
 * Translate object from [GloboIdAuthProtocol] to [CrossAuthService]
 */
class GloboIdCrossAuthMapper {

    /**
     * Translate object from [CrossAuthService] to [GloboIdAuthProtocol]
     *
     * @return an instance of [GloboIdAuthToken]
     *
     * @param token instance of [CrossAuthToken] that will be mapped to [GloboIdAuthToken]
     */
    fun makeGloboIdAuthTokenFromCrossAuthToken(token: CrossAuthToken?): GloboIdAuthToken? {
        // Null passes through so callers can forward a failed result without a separate check.
        if (token == null) return null
        return GloboIdAuthToken(
            user = makeSessionUser(token.globoUser),
            status = makeGloboIdAuthStatus(token.status),
            resultToken = token.token,
            userCode = token.userCode
        )
    }

    /**
     * Translate object from [GloboIdAuthProtocol] to [CrossAuthService]
     *
     * @return an instance of [CrossAuthToken]
     *
     * @param token instance of [GloboIdAuthToken] that will be mapped to [CrossAuthToken]
     */
    fun makeCrossAuthTokenFromGloboIdAuthToken(token: GloboIdAuthToken): CrossAuthToken {
        // Argument order is userCode, token, user, status; a null userCode becomes "", so it does
        // not survive a round trip as null.
        return CrossAuthToken(
            token.userCode ?: "",
            token.resultToken,
            makeGloboUser(token.user),
            makeCrossAuthStatus(token.status)
        )
    }

    /**
     * Construct a SessionUser personal data from GloboUser of [CrossAuthService]
     */
    fun makeSessionUser(globoUser: GloboUser?): SessionUser? =
        globoUser?.let { UserDataModelFactory().makeSessionUser(it) }

    /**
     * Transform status of [CrossAuthStatus] to [GloboIdAuthTokenStatus]
     */
    fun makeGloboIdAuthStatus(crossAuthStatus: CrossAuthStatus): GloboIdAuthTokenStatus {
        // Exhaustive over the enum with no else branch, so a new CrossAuthStatus value fails to
        // compile here.
        return when (crossAuthStatus) {
            CrossAuthStatus.AUTHENTICATED -> AUTHENTICATED
            CrossAuthStatus.PENDING -> PENDING
            CrossAuthStatus.EXPIRED -> EXPIRED
        }
    }

    /**
     * Construct a GloboUser personal data from SessionUser
     */
    fun makeGloboUser(sessionUser: SessionUser?): GloboUser? {
        // The two null arguments are fields that SessionUser does not carry, so those values are
        // lost after a round trip through this mapper.
        return sessionUser?.let { user ->
            GloboUser(
                user.name,
                user.email,
                user.globoID,
                user.glbID,
                null,
                null,
                user.photoURL
            )
        }
    }

    /**
     * Transform status of [GloboIdAuthTokenStatus] to [CrossAuthStatus]
     */
    fun makeCrossAuthStatus(globoIdStatus: GloboIdAuthTokenStatus): CrossAuthStatus {
        // Inverse of makeGloboIdAuthStatus; both must change together to keep statuses symmetric.
        return when (globoIdStatus) {
            AUTHENTICATED -> CrossAuthStatus.AUTHENTICATED
            PENDING -> CrossAuthStatus.PENDING
            EXPIRED -> CrossAuthStatus.EXPIRED
        }
    }
}
