package tv.com.selvoro.sessioncontroller.tv.globoId

import tv.com.selvoro.sessioncontroller.tools.userData.SessionUser

/**
 * Wrapper to authentication token used into [GloboIdAuthProtocol]
 */
class GloboIdAuthToken(val user: SessionUser?, val status: GloboIdAuthTokenStatus, val resultToken: String, val userCode: String? )
