/*
 * Wraps an optional Throwable with an optional numeric code; message, cause and stack trace are
 * forwarded from the wrapped error when there is one, and code takes no part in them.
 */
package tv.com.selvoro.sessioncontroller.domain

class LoginError (

        val code: Int?,

        val error: Throwable?
) : Throwable() {

    override val message: String?
        get () {
            if (error != null) {
                return error.message
            }

            return null
        }

    override val cause: Throwable?
        get () {
            if (error != null) {
                return error.cause
            }

            return null
        }

    override fun getStackTrace(): Array<StackTraceElement> {
        if (error != null) {
            return error.stackTrace
        }

        return emptyArray()
    }

    /**
     * Returns the text no-message both when no error is wrapped and when the wrapped error's
     * localized message is null.
     */
    override fun getLocalizedMessage(): String {
        if (error != null) {
            error.localizedMessage?.let { return it }
        }

        return "no-message"
    }
}
