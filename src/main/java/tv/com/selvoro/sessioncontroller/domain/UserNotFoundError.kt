/*
 * Defines a throwable that carries an optional glbId, with its message read from a string resource
 * at construction.
 */
package tv.com.selvoro.sessioncontroller.domain

import tv.com.selvoro.sessioncontroller.R
import tv.com.selvoro.sessioncontroller.tools.utils.string

class UserNotFoundError(val glbId: String?) : Throwable(string(R.string.user_not_found_error_message))
