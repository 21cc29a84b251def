/*
 * Wraps android.util.Log so every message is tagged with the calling class's name. The error
 * methods write in every build, while log and the request/response dumpers return at once unless
 * BuildConfig.DEBUG is true. The dumpers accept either OkHttp Request/Response objects or an
 * HttpURLConnection. They print the URL and the method or status, then hand the header map to
 * dumpHeaders.
 */
package com.selvoro.globoidsdk.util;

import android.util.Log;

import com.selvoro.globoidsdk.BuildConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/***
 *
 * Class for debug logging - outputs log messages only in DEBUG (constants BuildConfig.DEBUG), and
 * ERROR the release build.
 *
 */
public class Logger {

    public static void error(Class cls, String message) {
        // String.valueOf turns a null message into the text "null" instead of passing null to Log.
        Log.e(cls.getName(), String.valueOf(message));
    }

    public static void error(Class cls, String message, Throwable error) {
        Log.e(cls.getName(), String.valueOf(message), error);
    }

    public static void log(Class cls, String message) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        Log.d(cls.getName(), String.valueOf(message));
    }

    public static void log(Class cls, String message, Throwable error) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        Log.d(cls.getName(), String.valueOf(message), error);
    }

    public static void logRequest(Class cls, Request request) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        // These lines go through log, so they carry the same tag and DEBUG check as any other
        // debug message.
        log(cls, "* Request to --> " + request.url());
        log(cls, "    Method: " + request.method());
        dumpHeaders(cls, request.headers().toMultimap());
    }

    public static void logResponse(Class cls, Response response) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        log(cls, "* Response from --> " + response.request().url());
        log(cls, "    Status Code: " + response.code() + " " + response.message());
        dumpHeaders(cls, response.headers().toMultimap());
    }

    public static void logRequest(Class cls, HttpURLConnection connection) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        log(cls, "* Request to --> " + connection.getURL());
        log(cls, "    Method: " + connection.getRequestMethod());
        dumpHeaders(cls, connection.getRequestProperties());
    }

    /**
     * getResponseCode and getResponseMessage can trigger the network exchange if it has not
     * happened yet, and that exchange is where the declared IOException can come from.
     */
    public static void logResponse(Class cls, HttpURLConnection connection) throws IOException {
        if (!BuildConfig.DEBUG) {
            return;
        }

        log(cls, "* Response from --> " + connection.getURL());
        log(cls, "    Status Code: " + connection.getResponseCode() + " " + connection.getResponseMessage());
        dumpHeaders(cls, connection.getHeaderFields());
    }

    private static void dumpHeaders(Class cls, Map<String, List<String>> headers) {
        if (!BuildConfig.DEBUG) {
            return;
        }

        // Each header becomes one line with its values joined by spaces. For example, Accept with
        // values [a, b] logs "    [ Accept : a b ]". A null key, which HttpURLConnection uses for
        // the status line, prints as "null".
        for (String key : headers.keySet()) {
            List<String> headerValues = headers.get(key);
            StringBuilder builder = new StringBuilder();
            for (String headerValue : headerValues) {
                builder.append(headerValue).append(" ");
            }
            log(cls, "    [ " + key + " : " + builder + "]");
        }
    }
}
