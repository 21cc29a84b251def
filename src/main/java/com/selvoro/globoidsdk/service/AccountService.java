/*
 * Exposes AccountManagerRepository as RxJava Observables that do their work when subscribed, all
 * through one lazily created repository. Each Observable calls onStart, runs the repository call,
 * and reports success as onNext followed by onCompleted, or failure as onError. No scheduler is
 * set here, so the thread that subscribes is the one that waits on the blocking AccountManager
 * calls.
 */
package com.selvoro.globoidsdk.service;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.selvoro.globoidsdk.model.GloboUser;

import rx.Observable;
import rx.Subscriber;

public class AccountService {
    /**
     * Created on first use by getRepository and reused by every later call.
     */
    private static AccountManagerRepository repository;

    private static AccountManagerRepository getRepository() {
        if (repository == null) {
            repository = new AccountManagerRepository();
        }

        return repository;
    }

    public static Observable<GloboUser> getGloboUserFromAccount(@NonNull final Context context) {
        return Observable.create(new Observable.OnSubscribe<GloboUser>() {
            @Override
            public void call(final Subscriber<? super GloboUser> subscriber) {
                // All work is skipped when the subscriber unsubscribed before this ran.
                if (subscriber.isUnsubscribed()) {
                    return;
                }

                subscriber.onStart();

                try {
                    getRepository().getGloboUserByName(context, new AccountManagerRepository.OnGloboUserCallback() {
                        @Override
                        public void onComplete(GloboUser user) {
                            // The user is null when neither the first account nor the stored name
                            // yielded one, and is emitted as an item anyway.
                            subscriber.onNext(user);
                            subscriber.onCompleted();
                        }
                    });
                } catch (Throwable t) {
                    // Catching Throwable sends both the IllegalArgumentException for a null
                    // context and OperationCanceledException to onError.
                    subscriber.onError(t);
                } finally {
                    // Runs after success or failure, so the subscriber is released once call
                    // returns.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.unsubscribe();
                    }
                }
            }
        });
    }

    public static Observable<Void> removeGloboAccounts(@NonNull final Activity context) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                subscriber.onStart();

                try {
                    getRepository().removeGloboUser(context);
                    // Void carries no value, so one null item marks a finished removal.
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                } catch (Exception e) {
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
     * Both success paths emit one null item and then call onCompleted.
     */
    public static Observable<Void> addAccountFromGloboUser(@NonNull final Activity context,
                                                           @NonNull final GloboUser user) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                subscriber.onStart();

                // A null user counts as success: nothing is added and no stored name changes.
                if (user == null) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }

                try {
                    getRepository().addGloboUser(context, user);
                } catch (Exception e) {
                    // Returning right after onError ensures no item follows the error.
                    subscriber.onError(e);
                    e.printStackTrace();
                    return;
                }

                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }
}
