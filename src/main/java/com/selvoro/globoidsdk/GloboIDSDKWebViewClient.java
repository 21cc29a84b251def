/*
 * Base WebViewClient that routes SDK action links to GloboIDManager. On each page start it lets
 * the manager prepare the WebView for the subclass's activity and cookie domains. It also uses
 * WebviewInterceptor.Action to recognise action URLs, both in request interception and in URL
 * loading.
 */
package com.selvoro.globoidsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.util.Set;

public abstract class GloboIDSDKWebViewClient extends WebViewClient {

    public abstract Activity getActivity();

    /**
     * Returns null by default; subclasses override it to supply the domains passed to the manager.
     */
    public Set<String> getCookieDomains() {
        return null;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        GloboIDManager.getInstance().interceptWebviewForDomains(getActivity(), view, getCookieDomains());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        WebviewInterceptor.Action action = WebviewInterceptor.Action.extractFromURL(url);

        if (action != null && url.startsWith("http")) {

            String js = "<script>location.href=\"" + action.buildURL() + "\"</script>";
            ByteArrayInputStream jsStream = new ByteArrayInputStream(js.getBytes());

            return new WebResourceResponse("text/html", "UTF-8", jsStream);
        }

        return super.shouldInterceptRequest(view, url);
    }


    /**
     * The manager is only asked when the default handling returns false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url) ||
                GloboIDManager.getInstance().shouldOverrideUrl(getActivity(), view, url);
    }
}
