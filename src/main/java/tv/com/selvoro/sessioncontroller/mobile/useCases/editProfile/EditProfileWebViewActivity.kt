/*
 * Shows a web page to the signed-in user in a WebView and leaves the end of the flow to
 * EditProfileInteractor, which reports back through the EditProfileView methods this activity
 * implements. onCreate reads the ProductService, the URL and the cookie value from the intent,
 * sets the cookie, then builds a FrameLayout with the WebView under a centered ProgressBar. The
 * interactor drives showLoading and hideLoading, and finally finishFlow, which broadcasts the
 * result and closes the activity.
 */
package tv.com.selvoro.sessioncontroller.mobile.useCases.editProfile

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.selvoro.globoidsdk.GloboIDManager
import tv.com.selvoro.sessioncontroller.domain.ProductService
import tv.com.selvoro.sessioncontroller.mobile.globoId.GloboIdAuth
import tv.com.selvoro.sessioncontroller.tools.requests.ApiServiceFactory
import tv.com.selvoro.sessioncontroller.tools.utils.BroadcastObserver
import tv.com.selvoro.sessioncontroller.tools.utils.ProxyBroadcastReceiver

/**
 * The account page (URL_KEY) in a WebView, signed in with the user's GLBID cookie. Leaving it (back)
 * validates the user again, so the new data is stored, and reports the result to EditProfileRouter.
 */
class EditProfileWebViewActivity : FragmentActivity(), EditProfileView {

    private lateinit var webView: WebView
    private lateinit var progress: ProgressBar
    /**
     * Built in onCreate with this activity as its view, so its callbacks come back to the methods
     * below.
     */
    private lateinit var interactor: EditProfileInteractor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent must carry a ProductService under this key; without one the cast throws and
        // onCreate fails.
        val product = intent.getSerializableExtra("PRODUCT_SERVICE_KEY") as ProductService
        interactor = EditProfileInteractor(GloboIdAuth(this, GloboIDManager.getInstance()), product, this,
            ApiServiceFactory(product))
        val url = intent.getStringExtra("URL_KEY") ?: ""
        // The cookie is set before loadUrl at the end of onCreate, so the first page request
        // already carries it.
        CookieManager.getInstance().setCookie(url, "GLBID=" + intent.getStringExtra("GLBID_KEY"))
        webView = WebView(this)
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        webView.webViewClient = WebViewClient()
        progress = ProgressBar(this)
        progress.visibility = View.GONE
        val root = FrameLayout(this)
        root.addView(webView)
        // Added after the WebView, so the spinner is drawn over the page.
        root.addView(progress, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setContentView(root)
        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        // super is not called, so back does not close the activity; it stays open until the
        // interactor calls finishFlow.
        interactor.finishUpdateProfileData(this)
    }

    /**
     * runOnUiThread lets the interactor call these from any thread; on the main thread they run at
     * once.
     */
    override fun showLoading() = runOnUiThread { progress.visibility = View.VISIBLE }

    override fun hideLoading() = runOnUiThread { progress.visibility = View.GONE }

    override fun finishFlow(result: EditProfileResult, error: Throwable?) = runOnUiThread {
        // The broadcast is sent before finish, so the observer gets the result value and error as
        // the screen closes.
        ProxyBroadcastReceiver.sendBroadcast(this, Intent(BroadcastObserver.ACTION)
            .putExtra(BroadcastObserver.RESULT, result.value).putExtra(BroadcastObserver.ERROR, error))
        finish()
    }
}
