/*
 * Holds one cross-device login session: its user code, token, GLBID and status, where GLBID
 * defaults to empty and status to PENDING.
 */
package com.selvoro.globoid.crossauth

data class CrossAuthToken(
        val userCode: String,
        val token: String,
        val glbID: String = "",
        val status: CrossAuthStatus = CrossAuthStatus.PENDING) {

    constructor(authToken: CrossAuthToken, glbID: String, status: CrossAuthStatus)
            : this(authToken.userCode, authToken.token, glbID, status)

    /** The account of the session once AUTHENTICATED (glbID is then its GLBID). */
    var globoUser: GloboUser? = null
        private set

    /**
     * glbID is taken from the given user, or is empty when it is null. As a body property,
     * globoUser is left out of equals, hashCode and copy.
     */
    constructor(userCode: String, token: String, globoUser: GloboUser?, status: CrossAuthStatus)
            : this(userCode, token, globoUser?.glbID ?: "", status) {
        this.globoUser = globoUser
    }
}
