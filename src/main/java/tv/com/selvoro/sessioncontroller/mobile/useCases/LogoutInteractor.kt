package tv.com.selvoro.sessioncontroller.mobile.useCases

import tv.com.selvoro.sessioncontroller.common.SessionControllerLogoutCallback
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthLogoutCallback
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuthProtocol
import tv.com.selvoro.sessioncontroller.mobile.repository.UserDataRepository

class LogoutInteractor(val globoID: GloboIdAuthProtocol) {
    // region public functions
    fun logout(callback: SessionControllerLogoutCallback) {
        // With no logged user the callback fires at once and local user data is left untouched.
        this.globoID.getLoggedUser()?.let {
            this.globoID.logOut(this.globoIdLogoutCallback(callback))
            return
        }
        callback.sessionControllerDidFinishLogout()
    }
    // endregion

    // region private functions
    private fun globoIdLogoutCallback(callback: SessionControllerLogoutCallback) =
            object : GloboIdAuthLogoutCallback {
                override fun onFailure(error: Throwable?) {
                    // Finish the logout locally so the caller is always notified
                    onLoggedOut()
                }

                override fun onLoggedOut() {
                    // Local data is cleared once the SDK logout attempt ends, and before the
                    // caller is notified. This needs UserDataRepository registered.
                    UserDataRepository.getInstance().deleteUserData()
                    callback.sessionControllerDidFinishLogout()
                }
            }
    //endregion
}
