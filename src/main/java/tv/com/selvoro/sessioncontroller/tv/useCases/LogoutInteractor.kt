package tv.com.selvoro.sessioncontroller.tv.useCases

import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.tv.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.tv.repository.UserDataRepository

class LogoutInteractor(val globoId: GloboIdAuthProtocol) {

    /**
     * Stored user data is cleared before the identity logout (of the stored session), and the
     * callback fires synchronously once both calls return.
     */
    fun logout(callback: SessionControllerLogoutCallback) {
        val glbId = UserDataRepository.instance.getUserData()?.accessToken
        UserDataRepository.instance.deleteUserData()
        globoId.logout(glbId)
        callback.sessionControllerDidFinishLogout()
    }
}
