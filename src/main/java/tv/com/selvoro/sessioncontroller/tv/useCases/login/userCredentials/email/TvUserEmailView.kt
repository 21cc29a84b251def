/*
 * Callbacks through which an email check reports a valid address or an error message.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.email

interface TvUserEmailView {

    fun dispatchValidEmail(email: String)
    fun displayEmailError(error: String)

}
