/*
 * Collects the password on the TV credentials screen after the email step. It shows the email
 * already entered, masks the input field and sends the typed text to an interactor. The
 * interactor's callbacks either forward the password to the hosting activity or show an error. The
 * email is kept in a field so configTextViews can show it again.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.password

import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.TextView
import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.tools.utils.string
import tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.TvUserCredentialsActivity
import tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.TvUserCredentialsFragment

class TvUserPasswordFragment : TvUserCredentialsFragment(), TvUserPasswordView {

    private val interactor = TvUserPasswordInteractor(this)
    /**
     * Stays null until setEmail is called; in that case configTextViews shows an empty label.
     */
    private var email: String? = null

    override fun configTextViews() {
        view!!.findViewById<TextView>(R.id.fragment_tv_user_credentials_lbl1)?.text = email.orEmpty()
        view!!.findViewById<TextView>(R.id.fragment_tv_user_credentials_title)?.text = string(R.string.user_password_fragment_title)
        view!!.findViewById<EditText>(R.id.fragment_tv_user_credential_edit_text)?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        // Masks the characters shown in the field.
        view!!.findViewById<EditText>(R.id.fragment_tv_user_credential_edit_text)?.transformationMethod = PasswordTransformationMethod()
        view!!.findViewById<EditText>(R.id.fragment_tv_user_credential_edit_text)?.requestFocus()
    }

    override fun validateField() {
        val password = view!!.findViewById<EditText>(R.id.fragment_tv_user_credential_edit_text).text.toString()
        interactor.validatePassword(password)
    }

    fun setEmail(email: String) {
        this.email = email
        // view!! throws if the fragment's view has not been created yet, so setEmail must only be
        // called after view creation.
        view!!.findViewById<TextView>(R.id.fragment_tv_user_credentials_lbl1)?.text = email
    }

    /**
     * Unlike the email step, the password is forwarded at once, with no success message and no
     * delay.
     */
    override fun dispatchValidPassword(password: String) {
        (activity as? TvUserCredentialsActivity)?.dispatchPassword(password)
    }

    override fun displayPasswordError(error: String) {
        setErrorMessage(error)
    }

}
