/*
 * Wraps two blocking FlowAPI calls in RxJava 1 Observables, so the work runs on the thread that
 * subscribes unless the caller picks a scheduler. Each Observable emits one item and completes, or
 * it passes whatever was thrown to onError. In both cases the subscriber is unsubscribed at the
 * end.
 */
package com.selvoro.globoidsdk.service;

import android.support.annotation.NonNull;

import com.selvoro.globoidsdk.model.FulfilledUserData;
import com.selvoro.globoidsdk.service.routes.FlowAPI;
import com.selvoro.globoidsdk.service.routes.UserDataEnhancementPayload;
import com.selvoro.globoidsdk.view.userdata.UserData;

import java.util.ArrayList;
import java.util.Collection;

import rx.Observable;
import rx.Subscriber;

public class UserDataEnhancementService {


    /**
     * Emits the entries of among that the server reports as missing, keeping among's order and
     * relying on UserData equality. Example: among [A, B, C] with missing [B, D] gives [B]. The
     * copy leaves the caller's collection untouched.
     */
    public Observable<Collection<UserData>> getMissingUserData(@NonNull final String glbId,
                                                                       final Collection<UserData> among) {

        return Observable.create(new Observable.OnSubscribe<Collection<UserData>>() {

            @Override
            public void call(Subscriber<? super Collection<UserData>> subscriber) {

                subscriber.onStart();

                try {
                    FulfilledUserData fulfilledUserData =
                            FlowAPI.getFulfilledUserData(glbId);

                    Collection<UserData> missing = new ArrayList<>(among);
                    missing.retainAll(fulfilledUserData.getMissing());

                    subscriber.onNext(missing);

                    subscriber.onCompleted();
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.unsubscribe();
                    }
                }
            }
        });
    }

    /**
     * Emits a single null as its Void item before completing, so observers that only listen to
     * onNext still get a signal.
     */
    public Observable<Void> save(@NonNull final String glbId,
                                 @NonNull final UserDataEnhancementPayload payload) {
        return Observable.create(new Observable.OnSubscribe<Void>() {

            @Override
            public void call(Subscriber<? super Void> subscriber) {
                subscriber.onStart();

                try {
                    FlowAPI.updateUserData(glbId, payload);

                    subscriber.onNext(null);
                    subscriber.onCompleted();
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } finally {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.unsubscribe();
                    }
                }
            }
        });
    }


    public interface CheckCallback {

        void onSuccess(boolean complete);

        void onFailure(Exception e);

    }

    public interface RequestCallback {

        void onSuccess();

        void onFailure(Exception e);

        void onCancel();

    }

}
