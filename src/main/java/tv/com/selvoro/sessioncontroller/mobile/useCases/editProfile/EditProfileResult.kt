/*
 * Converts an edit-profile outcome to and from a Boolean or its exact text. Any other text, such
 * as lowercase "success", gives null.
 */
package tv.com.selvoro.sessioncontroller.mobile.useCases.editProfile

enum class EditProfileResult(val value: String) {

    SUCCESS("SUCCESS"),
    FAILED("FAILED");

    companion object {

        fun fromValue(value: String): EditProfileResult? = when {
            value == SUCCESS.value -> SUCCESS
            value == FAILED.value -> FAILED
            else -> null
        }
        fun fromValue(value: Boolean) = when (value) {
            true -> SUCCESS
            false -> FAILED
        }
    }
}
