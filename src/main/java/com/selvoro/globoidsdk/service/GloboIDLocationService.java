/*
 * Wraps three blocking FlowAPI lookups, for an address by postal code, the city list and the
 * street address types, as RxJava Observables that call FlowAPI when subscribed. Each emits its
 * single result and completes, sends a GloboIDException to onError, and unsubscribes the
 * subscriber once done. No scheduler is set, so each request runs on the subscribing thread.
 */
package com.selvoro.globoidsdk.service;

import com.selvoro.globoidsdk.exception.GloboIDException;
import com.selvoro.globoidsdk.model.Address;
import com.selvoro.globoidsdk.model.City;
import com.selvoro.globoidsdk.service.routes.FlowAPI;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class GloboIDLocationService {


    public Observable<Address> getAddressByPostalCode(final String postalCode) {
        return Observable.create(new Observable.OnSubscribe<Address>() {
            @Override
            public void call(final Subscriber<? super Address> subscriber) {
                try {
                    // postalCode is passed to FlowAPI as given, with no check here.
                    subscriber.onNext(FlowAPI.addressByPostalCode(postalCode));
                    subscriber.onCompleted();
                } catch (GloboIDException e) {
                    subscriber.onError(e);
                } finally {
                    // Only GloboIDException is caught; this still unsubscribes after either
                    // success or that error.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.unsubscribe();
                    }
                }
            }
        });
    }

    public Observable<List<City>> getCities() {
        return Observable.create(new Observable.OnSubscribe<List<City>>() {
            @Override
            public void call(final Subscriber<? super List<City>> subscriber) {
                try {
                    // Only the list inside the citiesList response is emitted, not the response
                    // itself.
                    subscriber.onNext(FlowAPI.citiesList().getCities());
                    subscriber.onCompleted();
                } catch (GloboIDException e) {
                    subscriber.onError(e);
                } finally {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.unsubscribe();
                    }
                }
            }
        });
    }

    public Observable<List<String>> getStreetAddressTypes() {
        return Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(final Subscriber<? super List<String>> subscriber) {
                try {
                    // The returned list is emitted as one item, not one item per street type.
                    subscriber.onNext(FlowAPI.getStreetAddressTypes());
                    subscriber.onCompleted();
                } catch (GloboIDException e) {
                    subscriber.onError(e);
                } finally {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.unsubscribe();
                    }
                }
            }
        });
    }
}
