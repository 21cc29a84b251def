package com.selvoro.globoidsdk.view;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.selvoro.globoidsdk.R;

/**
 * The Google API client for Google sign-in from the login screen: asks for the ID token (sent to
 * the flow API) and the e-mail.
 */
class GloboIDGoogleApiWrapper {

    private final GoogleApiClient client;

    GloboIDGoogleApiWrapper(GloboIDActivity activity) {
        // The ID token is issued for the web client id in default_web_client_id so the flow API
        // can check it; requestEmail adds the e-mail to the result.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        client = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();
    }

    GoogleApiClient getClient() {
        return client;
    }
}
