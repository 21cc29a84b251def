/*
 * Supplies an anonymous user id, reading it from SharedGloboIDInfoService storage first and, when
 * that gives an empty value, asking the server and storing the answer. The server request is a
 * HEAD to "/auth-session/event/" against baseURL, which setBaseURL supplies, and the id comes from
 * the "glb_uid" cookie of the response. Stored reads go through the static uidObservable, which
 * getUID waits on synchronously. Reading and saving both need GloboIDSDK's context reference;
 * without it the read yields an empty string and the save is skipped.
 */
package com.selvoro.globoidsdk.service;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.selvoro.globoidsdk.GloboIDSDK;
import com.selvoro.globoidsdk.http.GlbHttpClient;
import com.selvoro.globoidsdk.http.GlbHttpMethod;
import com.selvoro.globoidsdk.http.GlbHttpRequest;
import com.selvoro.globoidsdk.http.GlbHttpResponse;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AnonymousUserService {

    private static final String TAG = "AnonymousUserService";
    private static final String SHARED_ANONYMOUS_TOKEN_KEY = "anonymous_user";
    /**
     * Built once but its OnSubscribe runs again on every subscription, so each blocking read
     * fetches the current stored value; observeOn moves only the emission to the io scheduler.
     */
    private static final Observable<String> uidObservable = Observable.create(new AnonymousStoredUID())
            .observeOn(Schedulers.io());
    private static String baseURL;

    public static String getUID() {
        // Blocks the calling thread until the stored value is emitted.
        String uid = getStoredUID();
        if (TextUtils.isEmpty(uid)) {
            uid = requestUID();
            // A failed request gives an empty string, which is stored too; since getUID treats
            // empty as missing, the next call asks the server again.
            setStoredUID(uid);
        }

        return uid;
    }

    @Nullable
    private static String requestUID() {
        GlbHttpRequest.Builder builder = new GlbHttpRequest.Builder()
                .setPath("/auth-session/event/").setMethod(GlbHttpMethod.HEAD);

        GlbHttpClient client = new GlbHttpClient.Builder().setBaseURL(baseURL)
                .setRequest(builder.build()).build();

        String uid = "";
        try {
            GlbHttpResponse response = client.run();
            // A cookie value "\"abc\"" including its quotes becomes abc after the next step.
            uid = response.extractCookieValue("glb_uid");

            // remove quotation marks
            uid = uid.replaceAll("\"", "");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the request or in reading the cookie yields an empty string.
            uid = "";
        }

        return uid;
    }


    public static void setBaseURL(String baseURL) {
        AnonymousUserService.baseURL = baseURL;
    }

    private static String getStoredUID() {
        // first() takes the single value AnonymousStoredUID emits; each branch of its call emits
        // one value and then completes.
        return uidObservable.toBlocking().first();
    }

    private static void setStoredUID(String uid) {
        WeakReference<Context> contextRef = GloboIDSDK.getContextRef();
        // Without a context the id is not persisted, so a later getUID requests it again.
        if (contextRef == null) {
            return;
        }
        SharedGloboIDInfoService.set(contextRef.get().getApplicationContext(), SHARED_ANONYMOUS_TOKEN_KEY, uid);
    }

    private static class AnonymousStoredUID implements Observable.OnSubscribe<String> {
        @Override
        public void call(final Subscriber<? super String> subscriber) {
            WeakReference<Context> contextRef = GloboIDSDK.getContextRef();
            if (contextRef == null) {
                // An empty string instead of an error lets first() still receive a value, and
                // getUID then falls through to a request.
                subscriber.onNext("");
                subscriber.onCompleted();
                return;
            }

            SharedGloboIDInfoService.get(contextRef.get().getApplicationContext(), SHARED_ANONYMOUS_TOKEN_KEY,
                    new SharedGloboIDInfoService.OnValueFoundCallback() {
                        @Override
                        public void onResult(String value) {
                            subscriber.onNext(value);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.w(TAG, e.getMessage());
                            // Read failures are logged and treated like having no stored id.
                            subscriber.onNext("");
                            subscriber.onCompleted();
                        }
                    });

        }
    }
}
