/*
 * Display hooks that `EditProfileInteractor` drives during validation.
 */
package tv.com.selvoro.sessioncontroller.mobile.useCases.editProfile

interface EditProfileView {
    fun showLoading()
    fun hideLoading()
    fun finishFlow(result: EditProfileResult, error: Throwable?)
}
