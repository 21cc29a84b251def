/*
 * Collects the user's email on the TV credentials screen. It sets up the shared credential layout
 * for email entry and passes the typed text to an interactor for checking. The interactor answers
 * through the view callbacks below. A valid address shows a success message and is then handed to
 * the hosting activity after a short delay on the main thread. An empty or malformed address is
 * shown as an error.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.email

import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.tools.utils.string
import tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.TvUserCredentialsActivity
import tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.TvUserCredentialsFragment

class TvUserEmailFragment : TvUserCredentialsFragment(), TvUserEmailView {

    /**
     * The interactor holds this fragment only through a WeakReference, so its callbacks are
     * dropped once the fragment has been garbage-collected.
     */
    private val interactor = TvUserEmailInteractor(this)

    override fun configTextViews() {
        view!!.findViewById<TextView>(R.id.fragment_tv_user_credentials_lbl2)?.text = string(R.string.user_email_fragment_lbl2)
        view!!.findViewById<TextView>(R.id.fragment_tv_user_credentials_title)?.text = string(R.string.user_email_fragment_title)
        view!!.findViewById<EditText>(R.id.fragment_tv_user_credential_edit_text)?.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
        view!!.findViewById<EditText>(R.id.fragment_tv_user_credential_edit_text)?.requestFocus()
    }

    override fun validateField() {
        val email = view!!.findViewById<EditText>(R.id.fragment_tv_user_credential_edit_text).text.toString()
        interactor.validateEmail(email)
    }

    override fun dispatchValidEmail(email: String) {
        setSuccessMessage(string(R.string.user_email_fragment_edit_text_lbl1_valid))
        // The success message stays up for 100 ms before the activity gets the email. When the
        // task runs, the email reaches the activity only if the fragment is still attached to a
        // TvUserCredentialsActivity.
        Handler(Looper.getMainLooper()).postDelayed({
            (activity as? TvUserCredentialsActivity)?.dispatchEmail(email)
        }, 100)
    }

    override fun displayEmailError(error: String) {
        setErrorMessage(error)
    }

}
