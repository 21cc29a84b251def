/*
 * Receives the authentication result of a login attempt and turns it into calls on a Callback,
 * such as the login fragment. onNext picks one of three outcomes (unauthorized, pending activation
 * or success), logs a matching screenview event and reports it. onError shows form errors inline,
 * opens the provider-association dialog, or hands anything else to the app-wide
 * GloboLoginCallback. Both terminal events drop the callback reference, so the observer stops
 * holding the screen once the stream ends.
 */
package com.selvoro.globoidsdk.view;

import android.support.annotation.NonNull;

import com.selvoro.globoidsdk.GloboIDManager;
import com.selvoro.globoidsdk.GloboIDSDK;
import com.selvoro.globoidsdk.GloboLoginCallback;
import com.selvoro.globoidsdk.eventtracker.EventTracker;
import com.selvoro.globoidsdk.exception.GloboIDAuthResponseException;
import com.selvoro.globoidsdk.exception.GloboIDAuthResponseFormException;
import com.selvoro.globoidsdk.exception.GloboIDExternalProviderTypeAlreadyAssociatedException;
import com.selvoro.globoidsdk.model.AuthResult;
import com.selvoro.globoidsdk.model.GloboUser;

import rx.Observer;

class LoginOnGloboObserver implements Observer<AuthResult> {

    /**
     * Cleared by onCompleted and onError; Rx delivers no further events after either of them.
     */
    private Callback mCallback;

    LoginOnGloboObserver(@NonNull Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onCompleted() {
        mCallback = null;
    }

    @Override
    public void onError(Throwable e) {
        // Fetched before the try so the catch block can also report through it; when it is null,
        // such failures go nowhere.
        GloboLoginCallback loginCallback = GloboIDManager.getInstance().getLoginCallback();

        try {

            // Both auth-response exception kinds carry a message meant for the user, so it is
            // shown in the form.
            if (e instanceof GloboIDAuthResponseException) {
                mCallback.showFormErrorMessage(e.getMessage());
            } else if (e instanceof GloboIDAuthResponseFormException) {
                mCallback.showFormErrorMessage(e.getMessage());
            } else if (e instanceof GloboIDExternalProviderTypeAlreadyAssociatedException) {

                GloboIDExternalProviderTypeAlreadyAssociatedException exception =
                        (GloboIDExternalProviderTypeAlreadyAssociatedException) e;
                String email = exception.getEmail();

                mCallback.showExternalProviderAssociationErrorDialog(e.getMessage(), email);

            } else {
                // Reports the underlying cause when there is one; a cause that is not an Exception
                // makes this cast throw, and the catch below then reports it wrapped.
                Exception error = e.getCause() != null ? (Exception) e.getCause() : (Exception) e;

                if (loginCallback != null) {
                    loginCallback.onFailure(error);
                }
            }
        } catch (Throwable t) {
            // Any failure while handling the error, such as a callback throwing, reaches the app
            // callback wrapped in a new Exception.
            if (loginCallback != null) {
                loginCallback.onFailure(new Exception(t));
            }
        }

        mCallback = null;
    }

    @Override
    public void onNext(AuthResult authResult) {
        GloboUser globoUser = authResult.getGloboUser();

        // Unauthorized is tested first and only when the user has a glb id, so a result with an id
        // that is both unauthorized and pending activation goes to onUnauthorized.
        if(globoUser.getGlbId() != null && !authResult.isAuthorized()) {
            EventTracker.screenview(GloboIDSDK.getAppID(), mCallback.getEventTrackerObject(),
                    "unauthorized", "", null);

            mCallback.onUnauthorized(globoUser);
            return;
        }

        if (authResult.isPendingActivation()) {
            EventTracker.screenview(GloboIDSDK.getAppID(), mCallback.getEventTrackerObject(),
                    "pending activation", "", null);

            mCallback.onPendingActivation(globoUser);
            return;
        }

        // Reached only when neither early return fired, which counts as a successful login.
        EventTracker.screenview(GloboIDSDK.getAppID(), mCallback.getEventTrackerObject(),
                "login success", "", null);

        mCallback.onLoginFinished(globoUser);
    }

    public interface Callback {
        void showFormErrorMessage(String message);
        void hideFormErrorMessage();
        void showExternalProviderAssociationErrorDialog(String message, String email);
        void onUnauthorized(GloboUser globoUser);
        void onPendingActivation(GloboUser globoUser);
        void onLoginFinished(GloboUser globoUser);
        String getEventTrackerObject();
    }
}
