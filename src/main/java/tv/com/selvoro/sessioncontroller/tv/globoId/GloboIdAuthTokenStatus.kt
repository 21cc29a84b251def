package tv.com.selvoro.sessioncontroller.tv.globoId

/**
 * Status used in [GloboIdAuthProtocol]
 */
enum class GloboIdAuthTokenStatus {
    /**
     * Mirrors CrossAuthStatus one to one; adding a value here needs a matching branch in both
     * mapper functions.
     */
    AUTHENTICATED,
    PENDING,
    EXPIRED
}
