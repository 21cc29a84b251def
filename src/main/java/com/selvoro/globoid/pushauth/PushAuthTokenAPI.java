/*
 * Sends the HTTP request that asks the backend to push an auth token to this device. requestToken
 * checks its inputs, fires a side request to the login healthcheck, builds the URL from the
 * current Environment and enqueues an asynchronous GET. It reports only failures, since success is
 * signalled later by a push message. The environment can be switched by constant or by name.
 */
package com.selvoro.globoid.pushauth;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class PushAuthTokenAPI {

    interface Callback {
        void onFailure(Exception e);
    }

    /**
     * Default backend until setEnvironment is called.
     */
    private Environment environment = Environment.PROD;

    /**
     * Five-second connect and read limits; redirects are not followed, so a 3xx reply falls into
     * the non-202 failure branch.
     */
    private OkHttpClient client =
        new OkHttpClient.Builder()
            .connectTimeout(5 * 1000, TimeUnit.MILLISECONDS)
            .readTimeout(5 * 1000, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true)
            .followRedirects(false)
            .build();

    Environment getEnvironment() {
        return this.environment;
    }
    void setEnvironment(String environment) {
        // valueOf is case-sensitive and throws IllegalArgumentException for an unknown name and
        // NullPointerException for null.
        setEnvironment(Environment.valueOf(environment));
    }
    void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    void requestToken(@NonNull String appId, @NonNull String deviceToken, final PushAuthTokenAPI.Callback callback) throws IOException {
        // Empty inputs are reported through the callback rather than thrown, so the caller's
        // failure path runs synchronously on the calling thread.
        if(TextUtils.isEmpty(appId)) {
            callback.onFailure(new IllegalStateException("appId can't be empty"));
            return;
        }

        if(TextUtils.isEmpty(deviceToken)) {
            callback.onFailure(new IllegalStateException("deviceToken can't be empty"));
            return;
        }

        certWorkAround();

        URL url;
        try {
            url = environment.getURL("/request-token/by/gcm/for/" + appId);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        Request request = new Request.Builder()
            .url(url)
            .addHeader("Cache-Control", "no-cache")
            .addHeader("X-DEVICE-TOKEN", deviceToken)
            .get()
            .build();

        // OkHttp runs these callbacks on its own worker thread, so callback.onFailure is invoked
        // off the main thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call,
                                   Response response) throws IOException {
                {
                    // The token itself arrives later by push message; only 202 means accepted
                    if(response.code() != 202){
                        callback.onFailure(new Exception("Token request failure"));
                    }
                }
            }
        });
    }

    /**
     * Fires a request to the login healthcheck endpoint, which doesn't require
     * a push token; the result is ignored.
     */
    private void certWorkAround(){

        Request request = new Request.Builder()
                .url("https://login.example/healthcheck")
                .addHeader("Cache-Control", "no-cache")
                .get()
                .build();

        // Enqueued asynchronously, so it may finish before or after the token request that follows
        // it.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {}

            @Override
            public void onResponse(Call call,
                                   Response response) throws IOException {}
        });
    }

}
