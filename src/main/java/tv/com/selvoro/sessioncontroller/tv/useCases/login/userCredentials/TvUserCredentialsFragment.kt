package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.tools.utils.setDoneButtonEventListener

/**
 * One step of the credentials screen: a title, two labels and a field that is checked on "done".
 * Messages about the field go to the label under it (lbl1).
 */
abstract class TvUserCredentialsFragment : Fragment() {

    /**
     * Called from onViewCreated, so the layout's views are already in place.
     */
    abstract fun configTextViews()
    /**
     * Runs on "done"; it reports the outcome through setSuccessMessage or setErrorMessage.
     */
    abstract fun validateField()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_tv_user_credentials, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Texts are set before the done listener is armed.
        configTextViews()
        listenToDone()
    }

    /**
     * Unlike setErrorMessage, this does not arm the done listener again.
     */
    fun setSuccessMessage(message: String) {
        showMessage(message, Color.GREEN)
    }

    fun setErrorMessage(message: String) {
        showMessage(message, Color.RED)
        // The done listener fires once; it is armed again for the next try.
        listenToDone()
    }

    private fun showMessage(message: String, color: Int) {
        // Does nothing before the view exists or after it is destroyed.
        view?.findViewById<TextView>(R.id.fragment_tv_user_credentials_lbl1)?.let {
            it.text = message
            it.setTextColor(color)
        }
    }

    private fun listenToDone() {
        view?.findViewById<EditText>(R.id.fragment_tv_user_credential_edit_text)?.setDoneButtonEventListener { validateField() }
    }
}
