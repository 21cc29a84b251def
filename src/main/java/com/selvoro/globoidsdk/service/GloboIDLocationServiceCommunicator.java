/*
 * Callback-based contract for looking up an address by postal code and listing street address
 * types, each answering through a Callback.
 */
package com.selvoro.globoidsdk.service;

import com.selvoro.globoidsdk.model.Address;

import java.util.List;

public interface GloboIDLocationServiceCommunicator {
    void addressByPostalCode(String postalCode, Callback<Address> callback);
    void streetAddressTypes(Callback<List<String>> callback);

    interface Callback<T> {
        void onComplete(T resp);
        void onError(Throwable throwable);
    }
}
