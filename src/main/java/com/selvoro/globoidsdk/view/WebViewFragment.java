/*
 * Runs one account flow inside a WebView: login, signup, Facebook login, password reminder,
 * pending activation, provisioning, privacy policy or user terms. It reports the outcome to the
 * host through GloboIDActivityCommunicator. newInstance stores the option, app id, Facebook token
 * and logged-user fields; onCreateView builds the URL with prepareURL and finds the WebView;
 * onStart sets up cookies, the user agent and JavaScript and loads that URL. FlowWebViewClient
 * watches navigation: a GLBID query parameter triggers a user fetch, and SDK-scheme, login and
 * logout URLs go to the communicator. cleanWebView destroys the WebView on errors, detach and
 * destroy, and leaves mWebView null.
 */
package com.selvoro.globoidsdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvoro.globoidsdk.GloboIDManager;
import com.selvoro.globoidsdk.GloboIDSDK;
import com.selvoro.globoidsdk.GloboLoginCallback;
import com.selvoro.globoidsdk.R;
import com.selvoro.globoidsdk.eventtracker.EventTracker;
import com.selvoro.globoidsdk.exception.GloboIDException;
import com.selvoro.globoidsdk.model.ErrorType;
import com.selvoro.globoidsdk.model.GloboUser;
import com.selvoro.globoidsdk.service.GloboIDSDKService;
import com.selvoro.globoidsdk.util.Validate;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WebViewFragment extends Fragment {

    /**
     * Options are compared with == everywhere, so they act as plain identifiers rather than bit
     * flags; each one also keys eventTrackerActions.
     */
    public static final int OPTION_LOGIN_FACEBOOK = 1;
    public static final int OPTION_SIGNUP = 2;
    public static final int OPTION_REMEMBER_PASSWORD = 4;
    public static final int OPTION_LOGIN = 5;
    public static final int OPTION_PROVISIONING = 6;
    public static final int OPTION_PENDING_ACTIVATION = 7;
    public static final int OPTION_LOGIN_WITHOUT_SIGNUP = 8;
    public static final int OPTION_PRIVACY_POLICY = 9;
    public static final int OPTION_USER_TERMS = 10;

    /**
     * Sixty seconds, counted from when a FlowWebViewClient is constructed in onStart, not from
     * each page start.
     */
    private static final long LOADING_TIMEOUT = 60000L;

    /**
     * Built when the instance is created, so the SDK base URL must already be set; navigations are
     * matched by prefix, so "<base>/login?next=x" also counts as LOGIN_URL.
     */
    private final String LOGIN_URL = GloboIDSDK.getBaseUrl().concat("/login");
    private final String LOGOUT_URL = GloboIDSDK.getBaseUrl().concat("/logout");

    /**
     * App Id.
     */
    private String mAppId;

    /**
     * Flow option that selects the path to be loaded,
     * one of the OPTION_* constants of {@link WebViewFragment}.
     */
    private int mOption;

    /**
     * Webview to make routing on the screen flow
     */
    private WebView mWebView;

    /**
     * Url loaded by WebView.
     */
    private String mUrl;

    /**
     * Globo Id of user loaded by WebView.
     */
    private String mParamGlbId;

    /**
     * User ID loaded by WebView.
     */
    private long mParamUserId;

    /**
     * Facebook access token used by the Facebook login flow.
     */
    private String mFBAccessToken;

    /**
     * Communicate with the Host Activity
     */
    private GloboIDActivityCommunicator communicator;

    /**
     * Map with the EventTracker actions
     */
    private static final Map<Integer, String> eventTrackerActions = new HashMap<Integer, String>() {{
        // prepareURL looks up the current option here for its tracking event; an option with no
        // entry yields a null action name.
        put(OPTION_LOGIN_FACEBOOK, "login-by-facebook");
        put(OPTION_LOGIN, "login-by-webview");
        put(OPTION_LOGIN_WITHOUT_SIGNUP, "login-by-webview-without-signup");
        put(OPTION_REMEMBER_PASSWORD, "remember-password");
        put(OPTION_SIGNUP, "signup-by-webview");
        put(OPTION_PENDING_ACTIVATION, "pending-activation");
        put(OPTION_PROVISIONING, "grant-access");
        put(OPTION_PRIVACY_POLICY, "privacy-policy");
        put(OPTION_USER_TERMS, "user-terms");
    }};

    /**
     * Indicate that the url has finished
     */
    private boolean mUrlHasFinishedLoading;

    /**
     * Create the fragment
     *
     * @param option           is one of the OPTION_* constants of {@link WebViewFragment}
     * @return WebViewFragment created.
     */
    public static WebViewFragment newInstance(GloboIDActivityCommunicator activityCommunicator, int option,
                                              GloboUser loggedUser, String fbAccessToken) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.communicator = activityCommunicator;
        fragment.mOption = option;
        fragment.mAppId = GloboIDSDK.getAppID();
        fragment.mFBAccessToken = fbAccessToken;

        // Without a logged user, mParamGlbId stays null, so onStart sets no GLBID cookie, and
        // mParamUserId stays 0, which prepareURL would put into the pending-activation path.
        if (loggedUser != null) {
            fragment.mParamGlbId = loggedUser.getGlbId();
            fragment.mParamUserId = loggedUser.getId();
        }

        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onDetach and onDestroy both tear down the WebView; the null check in cleanWebView makes
        // the second call do nothing.
        cleanWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanWebView();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_globo_webview, null);
        // Any exception while preparing, including a cleared weak context reference or a missing
        // resource, finishes the host activity; the inflated view is still returned.
        try {
            if (communicator != null) {
                communicator.showCloseButton();
            }

            // prepareURL also sends its own screenview with the action name, so each view creation
            // records two screenview events: one with the action and one with the full URL.
            mUrl = prepareURL();

            WeakReference<Context> contextRef = GloboIDSDK.getContextRef();

            String packageName = contextRef != null ? contextRef.get().getPackageName() : "";
            EventTracker.screenview(GloboIDSDK.getAppID(), "WebviewFragment", "url:" + mUrl, packageName, null);

            mWebView = (WebView) view.findViewById(R.id.globoid_webview_flow);
            // Password saving is turned off only below KitKat; newer API levels skip this call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && mWebView != null) {
                if (mWebView.getSettings() != null) {
                    mWebView.getSettings().setSavePassword(false);
                }
            }

            CookieManager.getInstance().removeAllCookie();
        } catch (Exception e) {
            e.printStackTrace();
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        return view;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onStart() {
        super.onStart();

        // Once any page has finished, a later onStart, such as returning from the background,
        // neither reloads nor reconfigures the WebView.
        if (mUrlHasFinishedLoading) {
            return;
        }

        if (mWebView == null) {
            return;
        }
        // Clear cache
        mWebView.clearCache(true);
        mWebView.clearFormData();

        mWebView.setWebViewClient(new FlowWebViewClient());

        // Returning false leaves console messages to the default WebChromeClient handling.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return false;
            }
        });

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        // From Lollipop on, third-party cookies are enabled per WebView; earlier versions use the
        // global accept flag and need CookieSyncManager initialised with the application context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        } else {
            //noinspection deprecation
            cookieManager.setAcceptCookie(true);

            //noinspection deprecation
            CookieSyncManager.createInstance(getActivity().getApplicationContext());
        }

        // This runs after removeAllCookie above, so the clearing does not drop the GLBID cookie
        // that identifies the logged user to the web flow.
        if (mParamGlbId != null) {
            GloboIDSDK.setGlbIdCookie(mParamGlbId, GloboIDSDK.getCookieDomain());
        }

        // Tag the user agent and enable JS in the WebView
        WebSettings webSettings = mWebView.getSettings();
        // The SDK marker is appended to the platform user agent rather than replacing it.
        webSettings.setUserAgentString(webSettings.getUserAgentString()
                        .concat(GloboIDSDK.USER_AGENT)
        );
        webSettings.setJavaScriptEnabled(true);

        mWebView.loadUrl(mUrl);
    }

    /**
     * Both back helpers delegate directly and require mWebView to be non-null, so they must not
     * run after cleanWebView.
     */
    protected boolean canGoBack() {
        return mWebView.canGoBack();
    }

    protected void goBack() {
        mWebView.goBack();
    }

    private class FlowWebViewClient extends WebViewClient {

        /**
         * Captures the GLBID value after ? or & up to the next &; for "...?a=1&GLBID=abc&b=2",
         * group(1) is "abc".
         */
        private final Pattern GLBID_PATTERN = Pattern.compile("[?&]GLBID=([^&]+)");

        /**
         * These SDK-scheme markers are matched in shouldOverrideUrlLoading after the http(s)
         * prefix and a GLBID query are stripped.
         */
        private final String HIDE_BACK_BUTTON = "globoid-sdk:hideBackButton";
        private final String SHOW_BACK_BUTTON = "globoid-sdk:showBackButton";
        private final String GRANT_ACCESS = "globoid-sdk:grant-access-globoid";
        private final String GOOGLE_LOGIN = "globoid-sdk:googleLogin";
        /**
         * Becomes false on each page start and true on page finish or on a successful user result;
         * it makes onReceivedError report only the first error and stops triggerTimeout from
         * reporting a finished flow.
         */
        private boolean finishLoad = false;

        FlowWebViewClient() {
            // The Handler binds to the looper of the thread running onStart, so triggerTimeout
            // runs there; each onStart that reaches setWebViewClient schedules one more timer.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    triggerTimeout();
                }
            }, LOADING_TIMEOUT);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (isDetached()) {
                return;
            }

            // Without a communicator the failure goes to the global login callback, if one is
            // registered, and the WebView is torn down.
            if (communicator == null) {
                GloboLoginCallback callback = GloboIDManager.getInstance().getLoginCallback();
                if (callback != null) {
                    callback.onFailure(new IllegalStateException("WebViewFragment state"));
                }
                cleanWebView();
                return;
            }

            // Connectivity is checked on every page start; while online the loading indicator is
            // hidden and finishLoad is reset for the new page.
            if (Validate.hasInternetConnection(getActivity())) {
                communicator.hideLoading();
                finishLoad = false;
            } else {
                communicator.onFailure(GloboIDException.NO_INTERNET_EXCEPTION);
                cleanWebView();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (communicator == null) {
                return;
            }

            finishLoad = true;
            // This flag makes later onStart calls return early.
            mUrlHasFinishedLoading = true;

            // Hides the second element matching header.sdk-component; if the page has fewer than
            // two, the script fails inside the page without affecting Java state.
            view.loadUrl(
                    "javascript:(function() {" +
                            "document.querySelectorAll('header.sdk-component')[1].style.display = 'none'" +
                            "})()");

            if (url.contains("/privacidade")) {
                view.loadUrl(
                        "javascript:(function() {" +
                                "document.querySelectorAll('#glb-topo')[0].style.display = 'none'" +
                                "})()");
            }


            // Pages whose URL contains "/finish" are kept hidden rather than shown.
            if (url.contains("/finish")) {
                view.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only the first error is reported and cleaned up; later errors for the same load are
            // ignored while finishLoad is true.
            if (!finishLoad) {
                finishLoad = true;
                communicator.onFailure(
                        new GloboIDException(description)
                );
                cleanWebView();
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // GLBID, pending-activation and logout interception runs first, so it still works in
            // the user-terms flow, where every other navigation is blocked.
            if (interceptGLBIDInUrlAndAddAccount(url)) {
                return true;
            }

            if (mOption == OPTION_USER_TERMS) {
                return true;
            }

            url = url.replace("http://", "").replace("https://", "").replaceFirst("\\?GLBID=[a-zA-Z0-9]*", "");
            // Back-button markers are consumed with no action, grant-access closes the activity,
            // Google login goes to the host, and any other URL returns false so the WebView loads
            // it normally.
            switch (url) {
                case SHOW_BACK_BUTTON:
                    return true;
                case HIDE_BACK_BUTTON:
                    return true;
                case GRANT_ACCESS:
                    getActivity().finish();
                    return true;
                case GOOGLE_LOGIN:
                    communicator.loginWithGoogle();
                    return true;
                default:
                    return false;
            }
        }

        private boolean interceptGLBIDInUrlAndAddAccount(String url) {
            Matcher m = GLBID_PATTERN.matcher(url);

            // A GLBID in the URL means the web flow has authenticated the user; the navigation is
            // consumed and the user is resolved from that id.
            if (m.find()) {
                addUserByGlbId(m.group(1));
                return true;
            }

            // In the pending-activation flow, being sent back to the login page ends the flow
            // instead of loading it.
            boolean shouldFinishPendingActivationFlow = mOption == OPTION_PENDING_ACTIVATION
                    && url.startsWith(LOGIN_URL);
            if (shouldFinishPendingActivationFlow) {
                communicator.onPendingActivationFinished();
                return true;
            }

            if (url.startsWith(LOGOUT_URL)) {
                communicator.onLogout();
                return true;
            }
            return false;
        }

        void triggerTimeout() {
            // Loading is inferred from the view's activated state; a destroyed or null WebView
            // produces no timeout report.
            boolean isLoading = mWebView != null && mWebView.isActivated();

            GloboLoginCallback callback = GloboIDManager.getInstance().getLoginCallback();
            // A timeout is reported only while a login callback is registered and no page has
            // finished.
            if (isLoading && callback != null && !finishLoad) {
                communicator.onFailure(
                        new GloboIDException("TimeOut Exception no flow", ErrorType.ERROR_TYPE_TIMEOUT)
                );
            }
        }

        private void addUserByGlbId(String id) {
            Activity activity = getActivity();
            boolean isActive = activity != null && !activity.isFinishing();

            // In provisioning the user is already logged in, so the stored user is passed back
            // instead of fetching one by GLBID.
            if (mOption == OPTION_PROVISIONING && isActive) {
                finishLoad = true;
                GloboIDManager globoIDManager = GloboIDManager.getInstance();
                communicator.onLoginFinished(
                        globoIDManager.getLoggedUser(activity)
                );
                return;
            }

            // The user is fetched on the io scheduler and delivered on the main thread, where the
            // communicator is called.
            GloboIDSDKService.getGloboUserFromFlow(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GloboUser>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any fetch error becomes a fetch-user GloboIDException; finishLoad is
                            // left unchanged.
                            communicator.onFailure(
                                    new GloboIDException("Error get GloboUser", ErrorType.ERROR_TYPE_FETCHUSER)
                            );
                        }

                        @Override
                        public void onNext(GloboUser globoUser) {
                            finishLoad = true;
                            communicator.onLoginFinished(globoUser);
                        }

                    });
        }

    }

    /**
     * Prepare the URL.
     *
     * @return URL to be loaded by WebView.
     */
    protected String prepareURL() {

        // The grant-access path is the default; it is kept for provisioning, for any unmatched
        // option, and for Facebook login when no token was given.
        String path = getResources().getString(R.string.webview_grant_access_path);

        if (mOption == OPTION_LOGIN_FACEBOOK && mFBAccessToken != null) {
            // The token is inserted as given and the expiry placeholder always gets "1000".
            path = getString(R.string.webview_login_with_facebook_path)
                    .replace("{accessToken}", mFBAccessToken)
                    .replace("{expires}", "1000");

        } else if (mOption == OPTION_REMEMBER_PASSWORD) {
            path = getString(R.string.webview_remember_password_path);

        } else if (mOption == OPTION_LOGIN) {
            path = getString(R.string.webview_login_path);

        } else if (mOption == OPTION_LOGIN_WITHOUT_SIGNUP) {
            path = getString(R.string.webview_login_without_signup_path);

        } else if (mOption == OPTION_SIGNUP) {
            path = getString(R.string.webview_signup_path);

        } else if (mOption == OPTION_PENDING_ACTIVATION) {
            path = getString(R.string.webview_pending_activation_path)
                    .replace("{userId}", String.valueOf(mParamUserId));

        } else if (mOption == OPTION_PRIVACY_POLICY) {
            // The privacy policy resource is returned as is: no base URL, no placeholder
            // replacement and no tracking event.
            return getString(R.string.webview_privacy_policy);
        } else if (mOption == OPTION_USER_TERMS) {
            path = getString(R.string.webview_user_terms);
        }

        WeakReference<Context> contextRef = GloboIDSDK.getContextRef();
        String packageName = contextRef != null ? contextRef.get().getPackageName() : "";

        EventTracker.screenview(GloboIDSDK.getAppID(), "WebviewFragment", eventTrackerActions.get(mOption), packageName, null);

        String globoIdServiceId = GloboIDManager.getInstance().getServiceId();
        String appId = String.valueOf(mAppId);
        // With path "/p/{serviceId}/{appId}", service id "s1" and app id "a1", the result is the
        // base URL plus "/p/s1/a1"; a null mAppId becomes the text "null".
        return GloboIDSDK.getBaseUrl().concat(path.replace("{serviceId}", globoIdServiceId).replace("{appId}", appId));
    }

    private void cleanWebView() {
        if (mWebView == null) {
            return;
        }

        // The client is detached before destroy so FlowWebViewClient stops receiving events, and
        // the field is nulled so later calls see no WebView.
        mWebView.setWebViewClient(null);
        mWebView.destroy();
        mWebView = null;
    }

}
