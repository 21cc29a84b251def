/*
 * Contract for asynchronous login, where the callback returns the parsed response or an error,
 * plus the HTTP status.
 */
package tv.com.selvoro.sessioncontroller.tools.requests.login

import tv.com.selvoro.sessioncontroller.domain.LoginResponseModel

interface LoginApi {
    fun login(email: String,
              password: String,
              serviceId: Int,
              callback: (LoginResponseModel?, Throwable?, Int?) -> Unit)
}
