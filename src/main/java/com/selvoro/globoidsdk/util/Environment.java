/*
 * Lists the backend environments the SDK can target. Each one carries login and settings base
 * URLs, the string resource holding its Facebook app id, and a horizon URL. Each constant is fixed
 * when the class loads, and getCookieDomain derives a cookie domain from the base URL.
 */
package com.selvoro.globoidsdk.util;

import android.content.Context;

import com.selvoro.globoidsdk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Enum for backend environments.
 *
 */
public enum Environment {
    PROD(
            "https://login.portal.example",
            "https://m.login.portal.example",
            R.string.facebook_app_id,
            "https://horizon.portal.example"),
    /**
     * QA, QA01, DEV and MOCK use the three-argument constructor, so they all share the QA horizon
     * URL; only PROD sets its own.
     */
    QA(
            "https://login.qa.portal-internal.example",
            "https://login.qa.portal-internal.example",
            R.string.facebook_app_id_qa),
    QA01(
            "https://login.qa01.portal-internal.example",
            "https://login.qa01.portal-internal.example",
            R.string.facebook_app_id_qa01),
    DEV(
            "http://flow.be.accounts.dev.portal-internal.example",
            "http://flow.be.accounts.dev.portal-internal.example",
            R.string.facebook_app_id_dev),
    /**
     * MOCK points both URLs at a local server on port 9876.
     */
    MOCK(
            "http://localhost:9876",
            "http://localhost:9876",
            R.string.facebook_app_id_dev);

    private final String baseURL;

    private final String settingsBaseURL;

    private final String horizonURL;

    /**
     * Holds an Android string resource id, not the app id itself. getFacebookAppId resolves it
     * against the given Context on each call.
     */
    private final int facebookAppId;

    /**
     * Captures the last two dot-separated runs of word characters at the very end of the string,
     * such as the final two labels of a host.
     */
    private static final Pattern cookieRE = Pattern.compile("(\\w+\\.\\w+$)");

    private Environment(String baseURL, String settingsBaseURL, int facebookAppId) {
        this(baseURL, settingsBaseURL, facebookAppId, "https://horizon.qa.portal-internal.example");
    }

    private Environment(String baseURL, String settingsBaseURL, int facebookAppId, String horizonURL) {
        this.baseURL = baseURL;
        this.settingsBaseURL = settingsBaseURL;
        this.facebookAppId = facebookAppId;
        this.horizonURL = horizonURL;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public String getSettingsBaseURL() {
        return settingsBaseURL;
    }

    public String getFacebookAppId(Context context) {
        return context.getResources().getString(facebookAppId);
    }

    public String getHorizonURL() {
        return horizonURL;
    }

    public String getCookieDomain() {
        Matcher matcher = cookieRE.matcher(baseURL);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "localhost";
    }
}
