/*
 * Holds the SDK's process-wide configuration in static fields and sets it up through synchronized
 * initialization calls. The one-argument sdkInitialize reads the app ID, sender ID and environment
 * from the application's manifest meta-data and forwards them to the four-argument overload. That
 * overload stores a weak reference to the application context and applies the environment through
 * prepareEnvironment. It then starts push auth, sets the locale, and starts the shared-info, HTTP
 * interceptor, batch and event tracking services. Other classes read the stored base URL, cookie
 * domain, app ID and context afterwards, so these getters return null until initialization has run
 * (getBaseUrl returns the text "null").
 */
package com.selvoro.globoidsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.FacebookSdk;
import com.selvoro.globoid.pushauth.PushAuthToken;
import com.selvoro.globoidsdk.eventtracker.EventTracker;
import com.selvoro.globoidsdk.eventtracker.HorizonBatchService;
import com.selvoro.globoidsdk.exception.GloboIDException;
import com.selvoro.globoidsdk.http.GlbHttpClient;
import com.selvoro.globoidsdk.http.GlbHttpRequest;
import com.selvoro.globoidsdk.model.ErrorType;
import com.selvoro.globoidsdk.service.AnonymousUserService;
import com.selvoro.globoidsdk.service.GlbHttpInvalidAuthTokenInterceptor;
import com.selvoro.globoidsdk.service.RemoteSettingsService;
import com.selvoro.globoidsdk.service.SharedGloboIDInfoService;
import com.selvoro.globoidsdk.util.Environment;
import com.selvoro.globoidsdk.util.Logger;
import com.selvoro.globoidsdk.util.Validate;
import com.selvoro.globoidsdk.view.GloboIDCrossAuthActivity;
import com.selvoro.horizonclient.AndroidHorizonClient;
import com.selvoro.horizonclient.HorizonEnvironment;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class GloboIDSDK {
    public static final String VERSION = "1.8.1";
    /**
     * Built from VERSION, which gives the text "(GloboID SDK 1.8.1)".
     */
    public static final String USER_AGENT = "(GloboID SDK " + VERSION + ")";
    /**
     * Manifest meta-data keys that sdkInitialize(Context) reads.
     */
    public static final String META_DATA_APPID = "com.selvoro.globoidsdk.AppID";
    public static final String META_DATA_GCM_SENDER_ID = "com.selvoro.globoidsdk.GCMSenderID";
    public static final String META_DATA_ENVIRONMENT = "com.selvoro.globoidsdk.Environment";

    /**
     * Set by prepareEnvironment from the chosen Environment and null before its first call.
     */
    private static String baseUrl;
    private static String settingsBaseUrl;
    private static String cookieDomain;
    private static volatile String sAppID;
    /**
     * Holds the application context rather than the caller's context, and holds it weakly, so the
     * SDK does not keep it alive.
     */
    private static WeakReference<Context> sContextRef;
    /**
     * Created lazily by getRemoteSettings and reused afterwards.
     */
    private static RemoteSettingsService remoteSettings;

    private GloboIDSDK() {
    }

    /**
     * Reads the configuration from the manifest meta-data. When the package is not found or there
     * is no meta-data, appID and senderID stay null, and the four-argument overload then rejects
     * them with IllegalStateException.
     */
    public static synchronized void sdkInitialize(Context context) throws GloboIDException {
        if (context == null) {
            throw new IllegalStateException("context should not be null");
        }
        Logger.log(GloboIDSDK.class, "Version: " + VERSION);
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String appID = null;
        String senderID = null;
        Environment env = null;
        try {
            if (appInfo != null && appInfo.metaData != null) {
                appID = appInfo.metaData.getString(META_DATA_APPID);
                senderID = appInfo.metaData.getString(META_DATA_GCM_SENDER_ID);
                // The environment name defaults to "PROD" and is upper-cased before
                // Environment.valueOf, so "prod" matches PROD. An unknown name throws
                // IllegalArgumentException, which is rethrown below as GloboIDException.
                env = Environment.valueOf(appInfo.metaData.getString(META_DATA_ENVIRONMENT, "PROD").toUpperCase());
            }
        } catch (IllegalArgumentException e) {
            throw new GloboIDException("Invalid environment", ErrorType.ERROR_TYPE_INVALID_ENVIRONMENT);
        }

        // env is only still null here when appInfo or its meta-data was missing.
        if (env == null) {
            env = Environment.PROD;
        }

        sdkInitialize(context, appID, senderID, env);
    }

    /**
     * Uses PROD as the environment.
     */
    public static synchronized void sdkInitialize(@NonNull Context context, @NonNull String appID, @NonNull String gcmSenderID) {
        sdkInitialize(context, appID, gcmSenderID, Environment.PROD);
    }


    /**
     * Order matters here. The context and app ID are stored before prepareEnvironment, which reads
     * getContextRef to set the Facebook app ID and the cross-auth environment. getDeviceName, run
     * last, also dereferences the stored context.
     */
    public static synchronized void sdkInitialize(@NonNull Context context, @NonNull String appID, @NonNull String gcmSenderID, Environment environment) {
        if (context == null) {
            throw new IllegalStateException("context should not be null");
        } else if (appID == null) {
            throw new IllegalStateException("appID should not be null");
        } else if (gcmSenderID == null) {
            throw new IllegalStateException("gcmSenderID should not be null");
        }
        sContextRef = new WeakReference<>(context.getApplicationContext());
        sAppID = appID;

        prepareEnvironment(environment);

        // A failure in push auth setup is printed and swallowed, so the remaining services still
        // start.
        try {
            PushAuthToken.initialize(context, gcmSenderID);
            PushAuthToken.setEventWatcher(new AuthTokenEventWatcher());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        /**
         * Set locale pt_br for internalization
         */
        Resources res = context.getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        // Replaces the locale in the application-wide Resources configuration, so resource lookups
        // resolve pt-BR resources whatever the device language is.
        conf.locale = new Locale("pt", "BR");
        res.updateConfiguration(conf, dm);

        SharedGloboIDInfoService.start(context);
        GlbHttpClient.setRequestInterceptor(new GlbHttpInvalidAuthTokenInterceptor());
        HorizonBatchService.start(context);
        EventTracker.start();
        GlbHttpRequest.setDeviceName(getDeviceName());
    }

    /**
     * Pushes the environment to each dependent component. Any environment other than PROD selects
     * the QA push-auth and Horizon environments. The URLs and cookie domain are stored even if
     * those calls fail. When no context has been stored yet, the method returns before the
     * Facebook and cross-auth steps.
     */
    public static void prepareEnvironment(Environment environment) {
        try {
            if (environment == Environment.PROD) {
                PushAuthToken.useEnvironment("PROD");
                AndroidHorizonClient.INSTANCE.setEnv(HorizonEnvironment.PROD);
            } else {
                PushAuthToken.useEnvironment("QA");
                AndroidHorizonClient.INSTANCE.setEnv(HorizonEnvironment.QA);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        baseUrl = environment.getBaseURL();
        settingsBaseUrl = environment.getSettingsBaseURL();
        cookieDomain = environment.getCookieDomain();
        EventTracker.setHorizonURL(environment.getHorizonURL());
        AnonymousUserService.setBaseURL(environment.getHorizonURL());

        final WeakReference<Context> contextRef = getContextRef();
        if (contextRef == null) {
            return;
        }
        Context context = contextRef.get();
        FacebookSdk.setApplicationId(environment.getFacebookAppId(context));
        try {
            GloboIDCrossAuthActivity.setEnvironment(context, environment.name());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one cookie under the given Domain attribute. The URL handed to CookieManager is
     * always the environment's cookieDomain, which Validate.assertNotNull requires to be set. For
     * example, name GLBID, value abc and domain d give "GLBID=abc;Domain=d;Path=/". sync then asks
     * for the cookie store to be flushed.
     */
    static void setCookie(String name, String value, String domain) {
        CookieManager cookieManager = CookieManager.getInstance();
        Validate.assertNotNull(cookieDomain, "cookieDomain");
        cookieManager.setCookie(cookieDomain, name + "=" + value + ";Domain=" + domain + ";Path=/");
        CookieSyncManager.getInstance().sync();
    }

    public static void setGlbIdCookie(String glbId, String domain) {
        setCookie("GLBID", glbId, domain);
    }

    /**
     * String.valueOf turns an unset baseUrl into the text "null" instead of returning null.
     */
    public static String getBaseUrl() {
        return String.valueOf(baseUrl);
    }

    public static String getSettingsBaseUrl() {
        return settingsBaseUrl;
    }

    public static synchronized String getCookieDomain() {
        return cookieDomain;
    }

    public static synchronized String getAppID() {
        return sAppID;
    }

    /**
     * TextUtils.isEmpty rejects both null and the empty string.
     */
    public static void setAppID(@NonNull String appID) {
        if (TextUtils.isEmpty(appID))
            throw new IllegalArgumentException("AppID should not be null");
        sAppID = appID;
    }

    public static synchronized WeakReference<Context> getContextRef() {
        return sContextRef;
    }

    /**
     * Builds a device label from the manufacturer and model. It appends the model unless the
     * manufacturer string already starts with the whole model string, so "Acme" and "X1" give
     * "Acme X1". It then appends " do " plus the lock screen owner text when that text is set. It
     * needs the stored context, so it can only run after sdkInitialize has stored it.
     */
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (!manufacturer.startsWith(model)) {
            manufacturer += " " + model;
        }

        String lockScreenOwnerInfo = Settings.Secure.getString(
                getContextRef().get().getContentResolver(),
                "lock_screen_owner_info"
        );
        if (!TextUtils.isEmpty(lockScreenOwnerInfo)) {
            manufacturer += " do " + lockScreenOwnerInfo;
        }

        return manufacturer;
    }

    /**
     * Created on the first call with the stored context and reused afterwards; getContextRef() is
     * dereferenced, so sdkInitialize must have run first.
     */
    public static RemoteSettingsService getRemoteSettings() {
        if (remoteSettings == null)
            remoteSettings = new RemoteSettingsService(getContextRef().get());
        return remoteSettings;
    }
}
