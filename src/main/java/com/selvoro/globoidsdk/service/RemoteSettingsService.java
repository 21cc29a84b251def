/*
 * Delivers RemoteSettings for an optional service id to a callback on the Android main thread.
 * fetchSettings tries the on-disk RemoteSettingsStore first and calls the remote settings route
 * only when no unexpired copy is found, writing the parsed result back to the store. The work runs
 * on the io scheduler, and failures are logged and replaced with RemoteSettings.empty, so the
 * callback receives a value rather than an error.
 */
package com.selvoro.globoidsdk.service;

import android.content.Context;

import com.selvoro.globoidsdk.GloboIDManager;
import com.selvoro.globoidsdk.model.RemoteSettings;
import com.selvoro.globoidsdk.service.routes.FlowAPI;
import com.selvoro.globoidsdk.service.routes.FlowAPIPayloadParser;
import com.selvoro.globoidsdk.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RemoteSettingsService {

    private static final String TAG = "RemoteSettingsService";
    /**
     * Store read by both the fetch and the error fallback; entries are keyed by service id.
     */
    private RemoteSettingsStore cachedSettings;

    public RemoteSettingsService(Context context) {
        this(new RemoteSettingsStore(context));
    }

    private RemoteSettingsService(RemoteSettingsStore cachedSettings) {
        this.cachedSettings = cachedSettings;
    }

    /**
     * Covers settings not tied to a service by passing a null serviceId to the overload below.
     */
    public void withRemoteSettings(Callback callback) {
        withRemoteSettings(null, callback);
    }

    public void withRemoteSettings(final String serviceId, final Callback callback) {
        // observeOn puts callbacks on the main thread, while subscribeOn moves the blocking fetch
        // to the io scheduler; onTerminateDetach drops the references to the subscriber after
        // termination.
        fetchSettings(serviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .onTerminateDetach()
                .onErrorReturn(new Func1<Throwable, RemoteSettings>() {
                    @Override
                    public RemoteSettings call(Throwable throwable) {
                        String message = String.valueOf(throwable);
                        Logger.error(GloboIDManager.class, "Error to get remote settings: " + message);
                        return RemoteSettings.empty;
                    }
                })
                .subscribe(new Subscriber<RemoteSettings>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        RemoteSettings settings = null;

                        try {
                            settings = cachedSettings.get(serviceId);
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }

                        if (settings == null) {
                            settings = RemoteSettings.empty;
                        }

                        callback.run(settings);
                    }

                    @Override
                    public void onNext(RemoteSettings remoteSettings) {
                        callback.run(remoteSettings);
                    }
                });
    }

    /**
     * Looks in the cache first. A cache read exception, such as the missing file on a first run,
     * is printed and treated as a miss. On a miss, the route's content stream is parsed and stored
     * before emitting, so a later call within the expiry window reads from disk. An error from the
     * network, the parser or the cache write goes to onError.
     */
    private Observable<RemoteSettings> fetchSettings(final String serviceID) {
        return Observable.create(new Observable.OnSubscribe<RemoteSettings>() {
            @Override
            public void call(Subscriber<? super RemoteSettings> subscriber) {
                try {
                    RemoteSettings settings = null;

                    try {
                        settings = cachedSettings.get(serviceID);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    if (settings == null) {
                        settings = FlowAPIPayloadParser.parseRemoteSettings(
                                FlowAPI.remoteSettings(serviceID).getContentInputStream());
                        cachedSettings.put(serviceID, settings);
                    }

                    subscriber.onNext(settings);
                    subscriber.onCompleted();

                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    public interface Callback {
        void run(RemoteSettings settings);
    }
}
