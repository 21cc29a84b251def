/*
 * Ready-made client that takes its activity and cookie-domain set at construction, with chainable
 * methods to add domains and to switch SSL error handling; secure is true unless set otherwise.
 */
package com.selvoro.globoidsdk;

import android.app.Activity;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GloboIDSimpleWebViewClient extends GloboIDSDKWebViewClient {

    private final Activity activity;
    private Set<String> domains;
    private Boolean secure = true;

    public GloboIDSimpleWebViewClient(Activity activity) {
        this(activity, new HashSet<String>(), true);
    }

    public GloboIDSimpleWebViewClient(Activity activity, Set<String> domains) {
        this(activity, domains, true);
    }

    public GloboIDSimpleWebViewClient(Activity activity, Set<String> domains, Boolean secure) {
        this.activity = activity;
        this.domains = domains;
        this.secure = secure;
    }

    /**
     * Adds to the stored set in place, which is the same set object given to the constructor, and
     * returns this for chaining.
     */
    public GloboIDSimpleWebViewClient addDomains(String ...domains) {
        if(domains != null)
            Collections.addAll(this.domains, domains);
        return this;
    }

    public GloboIDSimpleWebViewClient secure(boolean secure) {
        this.secure = secure;
        return this;
    }

    @Override
    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public Set<String> getCookieDomains() {
        return this.domains;
    }

    /**
     * When secure is true, any certificate error cancels the load; when it is false, the load
     * proceeds despite the error.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (secure)
            handler.cancel();
        else
            handler.proceed();
    }
}
