/*
 * Static HTTP helper that runs GET and POST requests on AsyncTasks and reports results to a
 * RequestCallback on the main thread. init must run first. It builds a CookieManager over a cookie
 * store wrapped with token persistence and installs that manager as the default CookieHandler if
 * none is set. loadToken compares a given token with the persisted one and, when they differ,
 * clears all cookies and saves the new token. Each request sends the token as its Cookie header,
 * asks for gzip, and adds a User-agent of app name and version. Response code and message are
 * stored in the callback before onSuccess or onError runs.
 */
package com.selvoro.video.player.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.selvoro.video.player.cookies.CookiePersistenceImpl;
import com.selvoro.video.player.cookies.CookiePersistence;
import com.selvoro.video.player.logging.Logger;

import io.clappr.player.base.BaseObject;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.jetbrains.annotations.NotNull;

public class SessionClient {

    /**
     * Stays null until a lookup succeeds, so a failed lookup is retried on the next request.
     */
    private static String userAgent;

    private static CookieManager cookieManager;
    private static CookiePersistence tokenStore;
    /**
     * Used when a caller passes no callback, so the response is read but ignored. All such
     * requests share this one instance.
     */
    private static RequestCallback defaultCallback = new RequestCallback();

    public static void init(Context context) {

        tokenStore = new CookiePersistenceImpl(context);
        // A fresh CookieManager supplies its in-memory store to be wrapped; that manager is then
        // discarded.
        CookieStore cookieStore = new CookieManager().getCookieStore();

        cookieStore = CookieStoreProvider.INSTANCE.wrap(cookieStore, tokenStore);
        // ACCEPT_ORIGINAL_SERVER accepts only cookies whose domain matches the host that sent
        // them.
        cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ORIGINAL_SERVER);

        // If another handler is already installed it stays in place, and HttpURLConnection keeps
        // using that handler for cookies.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(cookieManager);
        }

    }

    public static void loadToken(@NotNull String token) {

        // Relies on tokenStore having been set by init. Inside the callback, a missing or
        // different stored token triggers resetToken with the new token.
        tokenStore.loadToken(new CookiePersistence.TokenCallback() {
            @Override
            public void onLoaded(String loadedToken) {
                Logger.info(SessionClient.class.getName(), "Token loaded from persistence");

                if (loadedToken == null || !loadedToken.equals(token)) {
                    resetToken(token);
                }
            }
        });

    }

    public static String getUserAgent() {

        try {

            if (userAgent == null) {

                // Uses the context held by the player's BaseObject, not the one given to init.
                Context context = BaseObject.getContext();
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
                String appName = pm.getApplicationLabel(appInfo).toString();
                String appVersion = pm.getPackageInfo(context.getPackageName(), 0).versionName;

                if (appName != null) {
                    userAgent = appName + "/" + appVersion;
                }

                Logger.debug(SessionClient.class.getName(), "User-agent: " + userAgent);
            }

        } catch (Exception e) {

            Logger.error(SessionClient.class.getName(), "Error retrieving package data", e);
        }

        return userAgent;

    }

    public static void asyncGet(final String url, final String token, RequestCallback callback) {

        Logger.debug(SessionClient.class.getName(), "asyncGet: " + url);

        // A null callback falls back to defaultCallback, so readResponse and notifyResult always
        // receive a callback.
        final RequestCallback requestCallback = callback != null ? callback : defaultCallback;

        new AsyncTask<Void, Void, String>() {

            // Written on the background thread and read in onPostExecute; AsyncTask makes the
            // write visible to the UI thread.
            private Exception exception;

            @Override
            protected String doInBackground(Void... unused) {

                String returnedValue;

                try {
                    HttpURLConnection connection = openConnection(url);
                    setHeaders(connection, token, null);
                    returnedValue = readResponse(connection, requestCallback, url, token);

                } catch (Exception ex) {
                    returnedValue = null;
                    exception = ex;
                }

                return returnedValue;
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                notifyResult(exception, requestCallback, response);
            }
        }.execute();

    }

    /**
     * Same flow as asyncGet, except that a Content-Type header is added and the body is written
     * before the response is read.
     */
    public static void asyncPost(final String url, final String token, RequestCallback callback, final Object body,
            final String contentType) {

        Logger.debug(SessionClient.class.getName(), "asyncPost: " + url + " - " + body);

        final RequestCallback requestCallback = callback != null ? callback : defaultCallback;

        new AsyncTask<Void, Void, String>() {

            private Exception exception;

            @Override
            protected String doInBackground(Void... unused) {

                String returnedValue;

                try {
                    HttpURLConnection connection = openConnection(url);
                    setHeaders(connection, token, contentType);
                    writeBody(connection, body);
                    returnedValue = readResponse(connection, requestCallback, url, token);

                } catch (Exception ex) {
                    returnedValue = null;
                    exception = ex;
                }

                return returnedValue;
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                notifyResult(exception, requestCallback, response);
            }
        }.execute();

    }

    private static String readResponse(HttpURLConnection connection, RequestCallback requestCallback, String url,
            String token) throws IOException {

        String responseString = null;

        // Code and message are stored before the body is read, so they are set even when
        // getInputStream throws for a status of 400 or above. That exception then reaches onError.
        requestCallback.responseCode = connection.getResponseCode();
        requestCallback.responseMessage = connection.getResponseMessage();
        InputStream inputStream = connection.getInputStream();

        if (inputStream != null) {
            // The stream is decompressed only when the server declares gzip, matching the
            // Accept-encoding requested in setHeaders.
            inputStream = "gzip".equals(connection.getContentEncoding()) ? new GZIPInputStream(inputStream) : inputStream;
            // The \A delimiter (start of input) makes the scanner return the whole stream as one
            // token. An empty body gives null.
            Scanner s = new Scanner(inputStream).useDelimiter("\\A");
            responseString = s.hasNext() ? s.next() : null;

            Logger.debug(SessionClient.class.getName(), "asyncGet: " + url + " , response: " + responseString);
        }

        return responseString;
    }

    private static void notifyResult(Exception exception, RequestCallback requestCallback, String responseString) {

        // An exception takes precedence over any response. A null response without an exception,
        // such as an empty body, calls neither method.
        if (exception != null) {
            requestCallback.onError(exception);

        } else if (responseString != null) {
            requestCallback.onSuccess(responseString);
        }
    }

    private static void writeBody(HttpURLConnection connection, Object body) throws IOException {

        // Enabling output is what makes HttpURLConnection send a POST, since no request method is
        // set explicitly.
        connection.setDoOutput(true);

        if (body != null) {

            // A chunk length of 0 selects the default chunk size, so the body streams without
            // being buffered to compute a Content-Length.
            connection.setChunkedStreamingMode(0);
            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(body.toString());
            writer.flush();
            writer.close();
            outputStream.close();
        }
    }

    private static void setHeaders(HttpURLConnection connection, String token, String contentType) {

        // The token string is sent unchanged as the Cookie header value.
        if (token != null) {
            connection.setRequestProperty("Cookie", token);
        }

        connection.setRequestProperty("Accept-encoding", "gzip");

        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }

        String userAgent = getUserAgent();
        if (userAgent != null) {
            connection.setRequestProperty("User-agent", userAgent);
        }
    }

    private static HttpURLConnection openConnection(String s) throws MalformedURLException, IOException {
        URL u = new URL(s);
        return (HttpURLConnection) u.openConnection();
    }

    private static void resetToken(@NotNull String loadedToken) {
        // Every stored cookie is cleared, not only the token, before the new token is persisted;
        // completion is only logged.
        cookieManager.getCookieStore().removeAll();
        Logger.info(SessionClient.class.getName(), "All cookies was removed");

        tokenStore.saveToken(loadedToken, new CookiePersistence.CompletionCallback() {
            @Override
            public void onComplete() {
                Logger.info(SessionClient.class.getName(), "Token updated on persistence");
            }
        });
    }

    /**
     * Both methods do nothing by default, so subclasses override what they need. readResponse
     * fills in responseCode before either method runs.
     */
    public static class RequestCallback {

        private int responseCode;
        private String responseMessage;

        public int getResponseCode() {
            return this.responseCode;
        }

        public void onSuccess(String response) {
        }

        public void onError(Exception exception) {
        }
    }

}
