/*
 * Checks an email string and reports the result to a weakly held view. Empty input and malformed
 * input each get their own error text from ResourceLoader. A well-formed address is passed back
 * unchanged.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.email

import android.util.Patterns
import java.lang.ref.WeakReference
import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.tools.utils.ResourceLoader

class TvUserEmailInteractor(view: TvUserEmailView) {

    private val view = WeakReference<TvUserEmailView>(view)

    fun validateEmail(email: String) {
        // Emptiness is tested first, so an empty field gets the empty error rather than the format
        // error.
        if (email.isEmpty()) {
            view.get()?.displayEmailError(ResourceLoader.string(R.string.user_email_empty_error))
        } else if (isValidEmailFormat(email)) {
            view.get()?.dispatchValidEmail(email)
        } else {
            view.get()?.displayEmailError(ResourceLoader.string(R.string.user_email_invalid_error))
        }
    }

    private fun isValidEmailFormat(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

}
