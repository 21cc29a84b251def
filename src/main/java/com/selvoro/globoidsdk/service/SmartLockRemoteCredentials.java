/*
 * Saves and loads username/password credentials through the Google Play services Credentials API,
 * using an Activity to show any dialogs the API asks for. save builds a password credential and,
 * when the API asks for confirmation, starts that prompt. load remembers its callback and requests
 * a password credential. The result is either delivered directly, or an account picker is started
 * whose outcome arrives later through onActivityResult, which the host Activity has to forward.
 * responseCallback is the state that links load to onActivityResult.
 */
package com.selvoro.globoidsdk.service;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.support.annotation.NonNull;
import android.util.Log;

import com.selvoro.globoidsdk.util.Logger;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Remote credential manager using Android's Smart Lock
 *
 */
public class SmartLockRemoteCredentials implements RemoteCredentials {

    /**
     * Request code for the account picker that load starts; onActivityResult only handles results
     * carrying this code.
     */
    private static final int RC_SELECT_ACCOUNT = 2457;


    /**
     * Request code for the save prompt; onActivityResult has no case for it, so such results
     * return false.
     */
    private static final int RC_SAVE = 1;

    private final CredentialsClient credentialsClient;

    /**
     * Set by load and kept afterwards. While it is null, onActivityResult ignores every result.
     */
    private ResponseCallback responseCallback;

    /**
     * Used both to build the client and as the Activity that launches resolution prompts.
     */
    private Activity context;

    private SmartLockRemoteCredentials(Activity context, CredentialsClient credentialsClient) {
        this.context = context;
        this.credentialsClient = credentialsClient;
    }

    private SmartLockRemoteCredentials(Activity context, CredentialsOptions credentialsOptions) {
        this(context, Credentials.getClient(context, credentialsOptions));
    }

    public SmartLockRemoteCredentials(Activity context) {
        this(context, new CredentialsOptions.Builder().forceEnableSaveDialog().build());
    }

    /**
     * Runs asynchronously and reports nothing to the caller. Success is only logged, a
     * ResolvableApiException launches the save prompt with RC_SAVE, and any other failure is
     * printed.
     */
    @Override
    public void save(final String userName, String password) {
        Credential credential = new Credential.Builder(userName)
                .setPassword(password)
                .build();

        credentialsClient.save(credential).addOnCompleteListener(
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {
                            Logger.log(SmartLockRemoteCredentials.class, "Credential Saved: " + userName);
                            return;
                        }

                        Exception e = task.getException();

                        if (e instanceof ResolvableApiException) {
                            // Try to resolve the save request. This will prompt the user if
                            // the credential is new.
                            ResolvableApiException rae = (ResolvableApiException) e;
                            try {
                                rae.startResolutionForResult(context, RC_SAVE);
                            } catch (IntentSender.SendIntentException ie) {
                                Logger.error(SmartLockRemoteCredentials.class, "Failed to send resolution.", ie);
                            }
                        } else if (e != null) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void logDebugWrapper(String logMessage) {
        Log.i("GloboID_SmartLockRemote", logMessage);
    }

    /**
     * onStart runs synchronously before the request is sent. Afterwards the callback receives
     * either onCredentialFound with isFromDialog false, onFailure, or onStarted when the picker
     * opens. In the onStarted case the final event comes from onActivityResult.
     */
    @Override
    public void load(final ResponseCallback callback) {

        logDebugWrapper("load - init");

        CredentialRequest request = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .build();

        this.responseCallback = callback;

        callback.onStart();

        credentialsClient.request(request).addOnCompleteListener(
                new OnCompleteListener<CredentialRequestResponse>() {

                    @Override
                    public void onComplete(@NonNull Task<CredentialRequestResponse> task) {

                        logDebugWrapper("load - credentialsClient.request(request).addOnCompleteListener - init");

                        if (task.isSuccessful()) {
                            CredentialRequestResponse response = task.getResult();
                            // A successful task with no response is still treated as no
                            // credential.
                            if (response != null) {
                                Credential credential = response.getCredential();
                                callback.onCredentialFound(credential, false);
                                logDebugWrapper("load - credentialsClient.request(request).addOnCompleteListener - onCredentialFound");
                            } else {
                                callback.onFailure(new CredentialNotFoundException());
                                logDebugWrapper("load - credentialsClient.request(request).addOnCompleteListener - onFailure");
                            }

                            logDebugWrapper("load - credentialsClient.request(request).addOnCompleteListener - isSuccessful");

                            return;
                        }

                        Exception e = task.getException();

                        if (e instanceof ResolvableApiException) {

                            logDebugWrapper("load - e instanceof ResolvableApiException");

                            ResolvableApiException rae = (ResolvableApiException) e;
                            try {
                                rae.startResolutionForResult(context, RC_SELECT_ACCOUNT);
                                // onStarted runs only after the picker has been launched; if
                                // launching throws, onFailure is called instead.
                                callback.onStarted();
                                logDebugWrapper("load - e instanceof ResolvableApiException - callback.onStarted()");
                            } catch (IntentSender.SendIntentException e2) {
                                callback.onFailure(new CredentialNotFoundException(e2));
                                logDebugWrapper("load - e instanceof ResolvableApiException - callback.onFailure(new CredentialNotFoundException(e2))");
                            }
                        } else {
                            // No resolution available
                            callback.onFailure(new CredentialNotFoundException(e));
                            logDebugWrapper("load - callback.onFailure");
                        }
                    }
                });
    }

    /**
     * Returns true only for RC_SELECT_ACCOUNT with RESULT_OK, where the credential is read from
     * the result Intent and marked as coming from the dialog. A cancelled picker calls onFailure
     * but still returns false, and other request codes return false without any callback.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (responseCallback == null) {
            return false;
        }

        switch (requestCode) {
            case RC_SELECT_ACCOUNT:
                if (resultCode == Activity.RESULT_OK) {
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    responseCallback.onCredentialFound(credential, true);
                    return true;
                } else {
                    // On cancel or failure the callback is told through onFailure, so the caller
                    // gets a final event from that load.
                    Logger.error(SmartLockRemoteCredentials.class, "Credential Read: NOT OK");
                    responseCallback.onFailure(new CredentialNotFoundException());
                }
                break;
        }
        return false;
    }

    /**
     * Every instance carries the same message. The second constructor keeps the underlying
     * exception as the cause.
     */
    private class CredentialNotFoundException extends Exception {

        private static final String MSG = "no remote credential found";

        private CredentialNotFoundException() {
            super(MSG);
        }

        private CredentialNotFoundException(Exception e) {
            super(MSG, e);
        }

    }

    /**
     * onStart marks the beginning of a load and onStarted marks a picker being shown.
     * onCredentialFound and onFailure are the final outcomes.
     */
    public interface ResponseCallback {
        void onStart();

        void onCredentialFound(Credential credential, boolean isFromDialog);

        void onStarted();

        void onFailure(Exception e);
    }

}
