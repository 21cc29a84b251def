package com.selvoro.globoidsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.selvoro.globoidsdk.model.GloboUser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebviewInterceptor {

    private static final String LOGIN_ACTION = "login";
    private static final String LOGOUT_ACTION = "logout";

    /**
     * The domains that every cookie write targets; empty until setDomains, so earlier writes do
     * nothing.
     */
    private Set<String> cookieDomains = new HashSet<>();

    /**
     * Shared instance created lazily; the public constructor still allows separate instances.
     */
    private static WebviewInterceptor instance;

    public WebviewInterceptor() {
    }

    public static WebviewInterceptor getInstance() {
        if (instance == null) {
            instance = new WebviewInterceptor();
        }
        return instance;
    }

    private static final String sdkScheme = "globoidsdk://";
    private static final String baseURL = GloboIDSDK.getBaseUrl().replace("http://", "").replace("https://", "") + "/";

    /**
     * Enables JavaScript and cookies, then sets GLBID from the logged user. A failure writes a
     * null value, and a null user leaves the cookie unchanged.
     */
    public void prepareWebviewForLoggedUser(final Activity activity, final WebView view) {
        prepareWebview(view);

        GloboIDManager.getInstance().getLoggedUser(activity, new GloboIDManager.UserCallback() {
            @Override
            public void onCompleted(GloboUser user) {
                if (user != null)
                    setGLBIDCookie(user.getGlbId());
            }

            @Override
            public void onFailure(Exception e) {
                setGLBIDCookie(null);
            }

        });
    }

    /**
     * Always keeps the SDK cookie domain in the set, so {"a.com"} becomes {"a.com", cookie
     * domain}. It adds to the caller's own set, or to a new set when null is passed, and keeps
     * that set by reference.
     */
    public WebviewInterceptor setDomains(Set<String> cookieDomains) {
        if (cookieDomains == null) {
            cookieDomains = new HashSet<>();
        }
        // É necessário ter pelo menos 1 domínio
        if (!cookieDomains.contains(GloboIDSDK.getCookieDomain())) {
            cookieDomains.add(GloboIDSDK.getCookieDomain());
        }
        this.cookieDomains = cookieDomains;
        return this;
    }

    /**
     * Returns true only when the URL holds a login or logout action whose flow has started. For
     * URLs without an action and for unknown action names it returns false, so the WebView loads
     * them normally.
     */
    public boolean shouldOverrideUrl(final Activity activity, final WebView view, String url) {

        final Action action = Action.extractFromURL(url);

        if (action == null) {
            return false;
        }

        try {
            doAction(activity, view, action);
            return true;

        } catch (ActionNotFound actionNotFound) {
            actionNotFound.printStackTrace();
            return false;
        }
    }


    /**
     * Also called again in every login and logout callback, so cookies and JavaScript are ready
     * before the cookie is written and the page script runs. It marks each domain with the cookie
     * GLOBOIDSDK=true.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private WebviewInterceptor prepareWebview(WebView view) {
        CookieSyncManager.createInstance(view.getContext());
        CookieManager.getInstance().setAcceptCookie(true);
        view.getSettings().setJavaScriptEnabled(true);
        setCookieForAllDomains("GLOBOIDSDK", "true");
        return this;
    }

    private void doAction(final Activity activity, final WebView view, final Action action) throws ActionNotFound {

        // Action names are compared exactly: only "login" and "logout" are accepted, and anything
        // else throws ActionNotFound.
        switch (action.action) {
            case LOGIN_ACTION:
                doLogin(activity, view, action);
                break;
            case LOGOUT_ACTION:
                doLogout(activity, view, action);
                break;
            default:
                throw new ActionNotFound();
        }

    }


    private void doLogout(Activity activity, final WebView view, final Action action) {
        GloboIDManager.getInstance().logOut(activity, new GloboLogoutCallback() {
            @Override
            public void onLoggedOut() {
                // A successful logout clears GLBID by writing an empty value.
                prepareWebview(view).setGLBIDCookie("");
                onSuccess(view, action);
            }

            @Override
            public void onFailure(Exception exception) {
                prepareWebview(view);
                WebviewInterceptor.this.onFailure(view);
            }
        });
    }

    private void doLogin(Activity activity, final WebView view, final Action action) {
        GloboIDManager.getInstance().logIn(activity, action.serviceId, new GloboLoginCallback() {
            @Override
            public void onCompleted(GloboUser user) {
                prepareWebview(view).setGLBIDCookie(user.getGlbId());
                onSuccess(view, action);
            }

            @Override
            public void onFailure(Exception exception) {
                // A login failure passes a null value, which the string concatenation in setCookie
                // writes as the text null.
                prepareWebview(view).setGLBIDCookie(null);
                WebviewInterceptor.this.onFailure(view);
            }

            @Override
            public void onCancel() {
                // Cancel only prepares the WebView again; no cookie is written and no page hook
                // runs.
                prepareWebview(view);
            }
        });
    }

    private void onFailure(WebView view) {
        // Calls the page's failure hook only when the page defines window.GloboIDSDK.
        view.loadUrl("javascript:window.GloboIDSDK !== undefined && GloboIDSDK.failureCallback()");
    }

    /**
     * With no return URL, or with one whose scheme is not http or https, the page's success hook
     * runs instead of navigating. For example, "javascript:x" triggers the hook, while "/home",
     * which has no scheme, navigates.
     */
    private void onSuccess(WebView view, Action action) {
        if (TextUtils.isEmpty(action.getReturnURL()) || !isNavigableURL(action.getReturnURL())) {
            view.loadUrl("javascript:window.GloboIDSDK !== undefined && GloboIDSDK.successCallback()");
        } else {
            // Escape the URL so it stays inside the JavaScript string literal
            String returnURL = action.getReturnURL().replace("\\", "\\\\").replace("\"", "\\\"");
            view.loadUrl("javascript:location.href = \"".concat(returnURL).concat("\""));
        }
    }

    private static boolean isNavigableURL(String url) {
        // Uri.getScheme returns null for relative URLs, which are therefore treated as navigable.
        String scheme = Uri.parse(url).getScheme();
        return scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void setGLBIDCookie(String glbid) {
        setCookieForAllDomains("GLBID", glbid);
    }

    /**
     * Makes one CookieManager write per domain; with an empty set nothing is written.
     */
    private void setCookieForAllDomains(String name, String value) {
        for (String domain : cookieDomains) {
            GloboIDSDK.setCookie(name, value, domain);
        }
    }

    /**
     * Extends Throwable rather than Exception, and is caught only in shouldOverrideUrl.
     */
    public class ActionNotFound extends Throwable {
    }

    /**
     * A parsed SDK action holding the action name, service id and optional return URL; only
     * extractFromURL creates it.
     */
    static class Action {
        private String action;
        private String serviceId;
        private String returnURL;

        private Action(String action, String serviceId, String returnURL) {
            this.action = action;
            this.serviceId = serviceId;
            this.returnURL = returnURL;
        }

        static Action extractFromURL(String url) {

            String scheme;
            if (url.startsWith(sdkScheme)) {
                scheme = sdkScheme;
            } else {

                // Only links under the SDK base URL are handled
                String regex = "^http.?://" + Pattern.quote(baseURL);

                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(url);
                if (matcher.find()) {
                    scheme = matcher.group(0);
                } else {
                    return null;
                }
            }

            String urlWithoutScheme = url.substring(scheme.length());
            String actionPath = urlWithoutScheme.split("\\?")[0];
            String[] components = actionPath.split("/");

            // Only a path made entirely of slashes, such as "/", yields zero components. An empty
            // path yields one empty component, which gives an empty action name.
            if (components.length == 0) {
                return null;
            }

            String action = components[0];
            String serviceID = components.length > 1 ? components[1] : "";
            String returnURL = null;

            if (url.contains("url=")) {
                // Only the first "url=" in the URL is used.
                String[] split = url.substring(url.indexOf("url=")).split("&");
                String encodedReturnURL = split[0].substring(split[0].indexOf("=") + 1);
                try {
                    returnURL = URLDecoder.decode(encodedReturnURL, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            return new Action(action, serviceID, returnURL);
        }

        @Override
        public String toString() {
            return String.format("%s - Action:%s, ServiceID: %s, returnURL: %s", getClass().getName(), action, serviceId, returnURL);
        }

        public String getAction() {
            return action;
        }

        public String getServiceId() {
            return serviceId;
        }

        public String getReturnURL() {
            // Turns a missing return URL into an empty string, which onSuccess treats as having no
            // return URL.
            if (returnURL == null) {
                return "";
            }
            return returnURL;
        }

        public String buildURL() {
            String returnURLEncode = getEncodedReturnURL();
            return sdkScheme + getAction() + "/" + getServiceId() + "?url=" + returnURLEncode;
        }

        private String getEncodedReturnURL() {
            try {
                if (returnURL == null) {
                    return "";
                }
                return URLEncoder.encode(returnURL, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return "";
        }
    }

}
