package com.selvoro.globoidsdk.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.selvoro.globoidsdk.GloboIDManager;
import com.selvoro.globoidsdk.GloboLoginCallback;
import com.selvoro.globoidsdk.GloboLogoutCallback;
import com.selvoro.globoidsdk.R;
import com.selvoro.globoidsdk.exception.GloboIDException;
import com.selvoro.globoidsdk.model.ErrorType;
import com.selvoro.globoidsdk.model.GloboUser;
import com.selvoro.globoidsdk.service.AccountService;
import com.selvoro.globoidsdk.util.Validate;
import com.google.android.gms.auth.api.Auth;

import java.util.Arrays;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * General class to communicate with the Login Flow Activity.
 * It forwards the login flow actions to the {@link GloboIDActivity}.
 */
class GloboIDActivityCommunicator {

    private final GloboIDActivity mActivity;

    // Credentials kept while the account activation is pending
    private String mActivationEmail;
    private String mActivationPass;

    /**
     * Constructor for the communicator. Takes a {@link GloboIDActivity} to use
     * as base for its actions.
     *
     * @param activity
     */
    GloboIDActivityCommunicator(GloboIDActivity activity) {
        this.mActivity = activity;
    }

    void onLoginFinished(final GloboUser user) {
        showLoading();

        // The account is added on an IO thread and the result is delivered on the main thread,
        // since FinishFlowSubscriber finishes the activity and touches the UI.
        AccountService.addAccountFromGloboUser(mActivity, user)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new FinishFlowSubscriber(user));
    }

    void onLogout() {
        GloboIDManager.getInstance().logOut(mActivity, new GloboLogoutCallback() {
            @Override
            public void onLoggedOut() {
                mActivity.finish();
            }

            @Override
            public void onFailure(Exception exception) {
                exception.printStackTrace();
                mActivity.finish();
            }
        });
    }

    void onSignUp() {
        mActivity.showSignUp();
    }

    void onSignIn() {
        mActivity.showLogin();
    }

    void onRememberPassword() {
        mActivity.callWebView(4);
    }

    /**
     * Adds the account for the given user, if not logged in yet, and then
     * opens the WebView for it. Without an internet connection the login
     * callback receives a failure instead.
     *
     * @param user An encapsulated premature version of a logged-in {@link GloboUser}
     */
    void onUnauthorized(final GloboUser user) {
        Subscriber<Void> onShowWebViewSubscriber = new CallbackSubscriber<>(new Runnable() {
            @Override
            public void run() {
                // Checked only when the WebView is about to open, not before adding the account,
                // so the account may already exist when the failure is reported.
                if (!Validate.hasInternetConnection(mActivity)) {
                    GloboLoginCallback callback = GloboIDManager.getInstance().getLoginCallback();
                    if (callback != null) {
                        callback.onFailure(GloboIDException.NO_INTERNET_EXCEPTION);
                    }
                    return;
                }

                mActivity.callWebView(6, user, null);
            }
        });

        if (GloboIDManager.getInstance().isLogged(mActivity)) {
            // Already logged in, so the account does not need to be added again.
            onShowWebViewSubscriber.onNext(null);
        } else {
            AccountService.addAccountFromGloboUser(mActivity, user)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(onShowWebViewSubscriber);
        }
    }

    void onPendingActivation(GloboUser user, String email, String pass) {
        // Kept so onPendingActivationFinished can log in again with the same credentials once
        // activation completes; both stay null if that call comes without a prior
        // onPendingActivation.
        mActivationEmail = email;
        mActivationPass = pass;
        mActivity.callWebView(7, user, null);
    }

    void onPendingActivationFinished() {
        // The activation WebView may return after the activity was closed; logging in then would
        // act on a finishing activity.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        doLogin(mActivationEmail, mActivationPass);
    }

    void onLoginAlreadyExists(String mActivationEmail) {
        if (mActivity == null) {
            return;
        }
        mActivity.onLoginAlreadyExists(mActivationEmail);
    }

    void showLoading() {
        mActivity.showLoading();
    }

    void hideLoading() {
        mActivity.hideLoading();
    }

    void hideBackButton() {
        mActivity.hideBackButton();
    }

    void showBackButton() {
        mActivity.showBackButton();
    }

    void renderLogin() {
        mActivity.showLogin();
    }

    void showNoInternetDialog() {
        mActivity.showNoInternetDialog();
    }

    public void onFailure(Exception exception) {
        exception.printStackTrace();
        hideLoading();

        GloboLoginCallback callback = GloboIDManager.getInstance().getLoginCallback();
        if (callback != null)
            callback.onFailure(exception);

        // Guards against finishing twice when the failure arrives while the activity is already
        // closing.
        if (!mActivity.isFinishing())
            mActivity.finish();
    }

    void showCloseButton() {
        mActivity.showCloseButton();
    }

    /**
     * Starts a normal Facebook login on WebView, adding the account for the
     * given user first when there is one.
     *
     * @param token         Facebook token
     * @param profile       User whose account is added, may be null
     */
    void loginWithFacebookOnWebview(String token, GloboUser profile) {
        if(profile != null) {
            // The account is added in the background, so the WebView opens without waiting and
            // errors from adding it are only printed.
            AccountService.addAccountFromGloboUser(mActivity, profile)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() { }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Void ignored) { }
                    });
        }

        mActivity.callWebView(1, null, token);
    }

    void callWebView(int code) {
        mActivity.callWebView(code);
    }

    void loginWithFacebookOnWebview(String token) {
        loginWithFacebookOnWebview(token, null);
    }

    void loginWithGoogle() {
        GloboIDGoogleApiWrapper apiWrapper = new GloboIDGoogleApiWrapper(mActivity);
        Intent gSignInIntent = Auth.GoogleSignInApi.getSignInIntent(apiWrapper.getClient());
        mActivity.startActivityForResult(gSignInIntent, GloboIDActivity.GOOGLE_SIGN_IN);
    }

    void loginWithFacebook() {
        // The result arrives through the activity's Facebook callback handling, not through this
        // method.
        LoginManager.getInstance().logInWithReadPermissions(
                mActivity,
                Arrays.asList("email", "public_profile"));
    }

    boolean hasFinished() {
        return mActivity == null || mActivity.hasFinished();
    }

    void showExternalProviderAssociationErrorDialog(String msg, final String email) {
        if (mActivity != null) {
            View dialogView = View.inflate(mActivity, R.layout.dialog_globoid_external_providers_association_error, null);
            final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                    .setView(dialogView)
                    .create();

            TextView loginTextView = (TextView) dialogView.findViewById(R.id.globoid_dialog_association_error_message);
            // The message is rendered as HTML, so markup in msg is shown formatted rather than as
            // raw text.
            loginTextView.setText(Html.fromHtml(msg));

            dialogView.findViewById(R.id.globoid_dialog_access_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons dismiss the dialog after starting their action, so each choice
                    // closes it exactly once.
                    GloboIDActivityCommunicator.this.onLoginAlreadyExists(email);
                    dialog.dismiss();
                }
            });

            dialogView.findViewById(R.id.globoid_dialog_forgot_password_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GloboIDActivityCommunicator.this.onRememberPassword();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    void doLogin(String email, String pass) {
        mActivity.doLogin(email, pass);
    }

    /**
     * A small helper to execute a Callback when the subscriber receives an
     * item, good to run small operations after an asynchronous task.
     */
    private class CallbackSubscriber<T> extends Subscriber<T> {

        private final Runnable callback;

        CallbackSubscriber(Runnable callback) {
            this.callback = callback;
        }

        @Override
        public void onCompleted() { }

        @Override
        public void onError(Throwable e) {
            // Errors from the source skip the callback and are reported as a login failure.
            GloboIDActivityCommunicator.this.onFailure(
                    new GloboIDException("Could not log in user", ErrorType.ERROR_TYPE_FETCHUSER, e));
        }

        @Override
        public void onNext(T ignored) {
            // Errors from the callback are only printed, and the subscriber is always
            // unsubscribed, so it reacts to at most one item.
            try {
                callback.run();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                unsubscribe();
            }
        }
    }

    /**
     * A small helper that finishes the activity, unsubscribes and notifies the
     * login callback once the account has been added.
     */
    private class FinishFlowSubscriber extends Subscriber<Void> {

        private final GloboUser user;

        FinishFlowSubscriber(GloboUser user) {
            this.user = user;
        }

        @Override
        public void onError(Throwable e) {
            // The activity is finished before the callback is told, so the caller sees the failure
            // after the flow closes; a null login callback throws here.
            mActivity.finish();
            GloboIDManager.getInstance().getLoginCallback().onFailure(
                new GloboIDException("Could not log in user", ErrorType.ERROR_TYPE_FETCHUSER, e));
        }

        @Override
        public void onNext(Void aVoid) {
            // Unsubscribing first means a later onCompleted or a second item cannot run the finish
            // and callback twice.
            unsubscribe();
            mActivity.finish();
            hideLoading();
            // Assumes a login callback is registered; unlike onFailure above, a null callback here
            // throws.
            GloboIDManager.getInstance().getLoginCallback().onCompleted(user);
        }

        @Override
        public void onCompleted() { }
    }
}
