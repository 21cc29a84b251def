/*
 * Two-step credential screen: the e-mail fragment and then the password fragment call
 * dispatchEmail and dispatchPassword. The e-mail is kept in this activity between the steps.
 * dispatchPassword passes both values to TvUserCredentialsService.login, whose done callback
 * closes the activity.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import tv.com.selvoro.sessioncontroller.tools.utils.hideKeyboard
import tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.email.TvUserEmailFragment
import tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.password.TvUserPasswordFragment

/**
 * Asks for the e-mail, then the password, then runs the login of TvUserCredentialsService and closes.
 */
class TvUserCredentialsActivity : FragmentActivity() {

    private var email = ""
    private val passwordFragment = TvUserPasswordFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation; after a recreation the fragment manager restores the fragment
        // that was shown.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, TvUserEmailFragment()).commit()
        }
    }

    fun dispatchEmail(email: String) {
        this.email = email
        // On the back stack, so back returns from the password step to the e-mail step.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, passwordFragment)
            .addToBackStack(null).commit()
        // Runs the replace now, so the password fragment is already added when setEmail is called.
        supportFragmentManager.executePendingTransactions()
        passwordFragment.setEmail(email)
    }

    fun dispatchPassword(password: String) {
        hideKeyboard()
        TvUserCredentialsService.login(this, email, password) { finish() }
    }
}
