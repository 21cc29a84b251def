/*
 * Subscriber for an AuthResult stream that saves the captured email and password to a
 * RemoteCredentials backend when a result arrives; completion and errors are only logged.
 */
package com.selvoro.globoidsdk.service;

import com.selvoro.globoidsdk.model.AuthResult;
import com.selvoro.globoidsdk.util.Logger;

import rx.Subscriber;

public class RemoteCredentialsSubscriber extends Subscriber<AuthResult> {

    private static final String TAG = "RCSubscriber";
    private final RemoteCredentials service;
    private final String email;
    private final String password;

    public RemoteCredentialsSubscriber(RemoteCredentials service, String email, String password) {
        this.service = service;
        this.email = email;
        this.password = password;
    }

    @Override
    public void onCompleted() {
        Logger.log(RemoteCredentialsSubscriber.class, "RemoteCredentialsSubscriber.onComplete");
    }

    @Override
    public void onError(Throwable e) {
        Logger.log(RemoteCredentialsSubscriber.class, "RemoteCredentialsSubscriber.onError" + e.getMessage(), e);
    }

    /**
     * Saving happens on every emitted AuthResult, including one whose user is pending activation,
     * because onNext does not inspect the result.
     */
    @Override
    public void onNext(AuthResult authResult) {
        Logger.log(RemoteCredentialsSubscriber.class, "RemoteCredentialsSubscriber.onNext" + authResult.getGloboUser());
        service.save(email, password);
    }
}
