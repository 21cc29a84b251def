/*
 * Callbacks through which a password check reports a valid password or an error message.
 */
package tv.com.selvoro.sessioncontroller.tv.useCases.login.userCredentials.password

interface TvUserPasswordView {

    fun dispatchValidPassword(password: String)
    fun displayPasswordError(error: String)

}
