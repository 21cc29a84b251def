/*
 * Accepts a password of at least 8 characters and reports it to a weakly held view. Anything
 * shorter produces the single password error.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.password

import java.lang.ref.WeakReference
import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.tools.utils.ResourceLoader

class TvUserPasswordInteractor(view: TvUserPasswordView) {

    private val view = WeakReference<TvUserPasswordView>(view)

    fun validatePassword(password: String) {
        // Every character counts, spaces included: "abcdefg" (7) fails and "abcdefgh" (8) passes.
        if (password.length >= 8) {
            view.get()?.dispatchValidPassword(password)
        } else {
            view.get()?.displayPasswordError(ResourceLoader.string(R.string.user_password_error))
        }
    }

}
