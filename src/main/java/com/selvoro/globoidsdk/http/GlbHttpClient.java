/*
 * Abstract HTTP client whose Builder gathers a request, a base URL and a timeout. The factory
 * picks the OkHttp-backed subclass when the class named in OKHTTPCLIENT_PATH loads, and the
 * HttpURLConnection-backed one otherwise. Callers invoke run, which delegates to the subclass's
 * call and then lets an interceptor, if one is set, supply a replacement response. The interceptor
 * is a static field, so all clients share it.
 */
package com.selvoro.globoidsdk.http;

import android.support.annotation.NonNull;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class GlbHttpClient {

    private static final String OKHTTPCLIENT_PATH = "com.squareup.okhttp.OkHttpClient";

    private GlbHttpRequest request;
    private static GlbHttpInterceptor requestInterceptor;
    private String baseURL;
    private int timeoutInMillis;

    private static GlbHttpClient createClient(String baseURL, GlbHttpRequest request, int timeoutInMillis) {

        if (baseURL == null) {
            throw new IllegalArgumentException("baseURL cannot be null");
        }

        GlbHttpClient client;
        if (hasOkHttpOnClasspath()) {
            client = new GlbOkHttpClient(timeoutInMillis);
        } else {
            client = new GlbUrlConnectionHttpClient(timeoutInMillis);
        }

        // These fields are assigned after the subclass constructor returns, so subclass
        // constructors must not read request or baseURL.
        client.timeoutInMillis = timeoutInMillis;
        client.request = request;
        client.baseURL = baseURL;

        return client;
    }

    private static boolean hasOkHttpOnClasspath() {
        try {
            Class.forName(OKHTTPCLIENT_PATH);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Replaces the interceptor for every client, including ones already built; passing null turns
     * interception off.
     */
    public static void setRequestInterceptor(GlbHttpInterceptor requestInterceptor) {
        GlbHttpClient.requestInterceptor = requestInterceptor;
    }

    public GlbHttpRequest getRequest() {
        return this.request;
    }

    /**
     * Final, so every subclass response passes through the interceptor step.
     */
    public final GlbHttpResponse run() throws Exception {

        GlbHttpResponse response = call();

        if (requestInterceptor != null) {
            Future<GlbHttpResponse> f = requestInterceptor.call(baseURL, request, response);
            // A null future keeps the response that call produced.
            if (f != null) {
                try {
                    // Waits at most timeoutInMillis. A TimeoutException or ExecutionException
                    // propagates to the caller, while an interruption is only printed and the
                    // original response is returned.
                    response = f.get(timeoutInMillis, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return response;
    }

    String getBaseURL() {
        return baseURL;
    }

    /**
     * Performs the exchange using getRequest and getBaseURL; run wraps it.
     */
    protected abstract GlbHttpResponse call() throws Exception;

    /**
     * The builder to create {@link GlbHttpClient}s.
     */
    public static class Builder {

        private GlbHttpRequest mRequest;
        private String baseURL;
        /**
         * The default of 3000 ms is passed to the subclass, which uses it for both connect and
         * read timeouts; run also uses it to wait on the interceptor.
         */
        private int timeoutInMillis = 3000;

        public Builder setRequest(@NonNull GlbHttpRequest request) {
            this.mRequest = request;
            return this;
        }

        public Builder setBaseURL(String baseURL) {
            this.baseURL = baseURL;
            return this;
        }

        public Builder setTimeoutInMillis(int timeoutInMillis) {
            this.timeoutInMillis = timeoutInMillis;
            return this;
        }

        /**
         * Build an new instance of the {@link GlbHttpClient} with {@link GlbHttpClient.Builder}
         * data.
         *
         * @return the assembled {@link GlbHttpClient}.
         */
        public GlbHttpClient build() {
            return GlbHttpClient.createClient(baseURL, mRequest, timeoutInMillis);
        }

    }

}
