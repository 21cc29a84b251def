/*
 * Hosts the SDK's sign-in screens. It picks a start path from the launch intent: a direct login
 * with the passed username and password, the sign-up screen, or a check for a user who is already
 * logged in. If no user is logged in, it falls back to the login screen. Each path fetches a push
 * auth token through PushAuthToken before showing the native login or sign-up fragments. If that
 * fetch fails, it opens the WebView fragment instead. Facebook, Google and Smart Lock results come
 * back through callbacks and onActivityResult. All outcomes are passed to the shared
 * GloboIDActivityCommunicator, and the login fragment receives credential login results.
 */
package com.selvoro.globoidsdk.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selvoro.globoid.pushauth.PushAuthToken;
import com.selvoro.globoidsdk.GloboIDManager;
import com.selvoro.globoidsdk.GloboIDSDK;
import com.selvoro.globoidsdk.GloboLoginCallback;
import com.selvoro.globoidsdk.R;
import com.selvoro.globoidsdk.UserServiceAuthorizationCallback;
import com.selvoro.globoidsdk.exception.GloboIDException;
import com.selvoro.globoidsdk.model.AuthResult;
import com.selvoro.globoidsdk.model.GloboUser;
import com.selvoro.globoidsdk.service.GloboIDSDKService;
import com.selvoro.globoidsdk.service.RemoteCredentialsSubscriber;
import com.selvoro.globoidsdk.service.SmartLockRemoteCredentials;
import com.selvoro.globoidsdk.service.routes.AuthenticationPayload;
import com.selvoro.globoidsdk.util.Logger;
import com.selvoro.globoidsdk.util.Validate;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;

/**
 * Swaps the login, sign-up, auth-token and WebView fragments inside the activity_globoid_body
 * container and keeps the header's back and close buttons in step with the fragment on screen.
 */
public class GloboIDActivity extends FragmentActivity {
    /**
     * Fragment tags used when each fragment is placed in the body container.
     */
    private static final String TAG_FRAGMENT_LOGIN = "tag_login_fragment";
    private static final String TAG_FRAGMENT_REGISTRATION = "tag_registration_fragment";
    private static final String TAG_FRAGMENT_AUTH_TOKEN = "tag_auth_token_fragment";
    private static final String TAG_FRAGMENT_WEBVIEW = "tag_webview_fragment";

    // Constants values to pass as params on the intent to open this activity
    public static final String LOGIN_WITHOUT_SIGNUP = "tag_login_without_signup";
    /**
     * When true, both the login and sign-up fragments are created with Google sign-in enabled.
     */
    public static final String IS_GOOGLE_ENABLED = "tag_is_google_enabled";
    public static final String START_SIGNUP_SCREEN = "tag_start_signup_screen";
    /**
     * USERNAME and PASSWORD together start a direct login, but only when both are non-empty; if
     * either is missing, the extras are ignored.
     */
    public static final String USERNAME = "tag_username";
    public static final String PASSWORD = "tag_password";

    /**
     * Request code checked in onActivityResult. It must equal the code the Google sign-in intent
     * is started with, or the result falls through to the Smart Lock and Facebook handlers.
     */
    protected static final int GOOGLE_SIGN_IN = 2;

    /**
     * Created in registerFacebookCallback. onActivityResult hands it activity results so the
     * Facebook SDK can deliver its login callbacks.
     */
    private CallbackManager mCallbackManager;

    /*
     * Fields
     */
    private LoginFragment mLoginFragment;
    private SignUpFragment mSignUpFragment;
    private AuthTokenFragment mAuthTokenFragment;
    private WebViewFragment mWebviewFragment;
    private RelativeLayout mLoadingView;
    /**
     * Smart Lock helper that loads stored credentials, saves them after a login and consumes its
     * own activity results.
     */
    private SmartLockRemoteCredentials remoteCredentials;

    /**
     * Read once from the intent in onCreate. prepareLogin uses it to choose which WebView action
     * to open when the token fetch fails.
     */
    private boolean loginWithoutSignUp = false;
    /**
     * Single communicator shared by the fragments and every callback here, so all outcomes reach
     * one place.
     */
    private GloboIDActivityCommunicator communicator;

    /**
     * Writes at info level under a fixed tag; it is used only to trace the flow steps below.
     */
    private void logDebugWrapper(String msg) {
        Log.i("GloboID_GloboIDActivity", msg);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_globoid);

        // The Smart Lock helper and the communicator must exist before any fragment or callback
        // that uses them is created.
        remoteCredentials = new SmartLockRemoteCredentials(this);

        communicator = new GloboIDActivityCommunicator(this);

        Intent intent = getIntent();

        loginWithoutSignUp = intent.getBooleanExtra(LOGIN_WITHOUT_SIGNUP, false);

        boolean googleEnabled = intent.getBooleanExtra(IS_GOOGLE_ENABLED, false);

        // All three fragments are built up front and reused, so showLogin and showSignUp always
        // put the same instances in place.
        mLoginFragment = LoginFragment.newInstance(communicator, loginWithoutSignUp, googleEnabled);
        mSignUpFragment = SignUpFragment.newInstance(communicator, googleEnabled);
        mAuthTokenFragment = AuthTokenFragment.newIntance();

        mLoadingView = (RelativeLayout) findViewById(R.id.activity_globoid_loading);

        // The back button goes through onBackPressed, so WebView history and back-stack handling
        // apply. The close button cancels at once through closeWindow.
        ImageView backButton = (ImageView) findViewById(R.id.view_globoid_header_backbutton);
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                GloboIDActivity.this.onBackPressed();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.view_globoid_header_close);
        close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                closeWindow();
            }
        });

        // Registered before any login path starts, so a Facebook result arriving in
        // onActivityResult always has a callback to reach.
        registerFacebookCallback();

        final String username = intent.getStringExtra(USERNAME);
        final String password = intent.getStringExtra(PASSWORD);
        // Direct login path. The fetched token argument is not used, because doLogin reads the
        // stored token again from PushAuthToken.getAuthToken.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            PushAuthToken.fetchAuthToken(this, GloboIDSDK.getAppID(), new PushAuthToken.Callback() {

                @Override
                public void onComplete(final String authBase64Token) {
                    doLogin(username, password);

                    logDebugWrapper("PushAuthToken.fetchAuthToken - onComplete ");
                }

                @Override
                public void onFailure(final Exception error) {

                    communicator.onFailure(error);

                    logDebugWrapper("PushAuthToken.fetchAuthToken - onFailure ");
                }
            });
        } else {
            // Verify if startSignUpScreen was called
            boolean startSignUpScreen = intent.getBooleanExtra(START_SIGNUP_SCREEN, false);
            // The sign-up path skips the logged-in-user check entirely.
            if (startSignUpScreen) {
                // load sign up directly
                prepareSignUp();
            } else {

                // Instance the GloboIDManager
                final GloboIDManager manager = GloboIDManager.getInstance();

                // Try to get the logged user
                manager.getLoggedUser(this, new GloboIDManager.UserCallback() {

                    @Override
                    public void onCompleted(final GloboUser user) {

                        logDebugWrapper("manager.getLoggedUser - onCompleted ");

                        // A stored user is not enough: the service must also authorize them. The
                        // three outcomes map to onLoginFinished, onUnauthorized or onFailure on
                        // the communicator.
                        if (user != null) {

                            // Verify if the user is authorized to use the service
                            manager.checkIfUserIsAllowedToUseService(user, manager.getServiceId(), new UserServiceAuthorizationCallback() {

                                @Override
                                public void onAuthorized() {

                                    communicator.onLoginFinished(user);

                                    logDebugWrapper("manager.getLoggedUser - manager.checkIfUserIsAllowedToUseService - onAuthorized ");
                                }

                                @Override
                                public void onNotAuthorized() {

                                    communicator.onUnauthorized(user);

                                    logDebugWrapper("manager.getLoggedUser - manager.checkIfUserIsAllowedToUseService - onNotAuthorized ");
                                }

                                @Override
                                public void onFailure(final GloboIDException error) {

                                    communicator.onFailure(error);

                                    logDebugWrapper("manager.getLoggedUser - manager.checkIfUserIsAllowedToUseService - onFailure ");
                                }
                            });

                        } else {
                            // there is no user logged in
                            prepareLogin();
                        }
                    }

                    @Override
                    public void onFailure(final Exception error) {

                        communicator.onFailure(error);

                        logDebugWrapper("manager.getLoggedUser - onFailure ");
                    }
                });
            }
        }
    }

    /**
     * Facebook login result handling. A successful Facebook login is checked against the service.
     * If authorized, the flow ends. If not authorized, the WebView continues with the token and
     * user. If the check errors, the WebView continues with only the token.
     */
    private void registerFacebookCallback() {
        // Facebook Callback
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(final LoginResult loginResult) {

                logDebugWrapper("registerFacebookCallback - onSuccess - init");

                final AccessToken accessToken = loginResult.getAccessToken();
                // authorizeByFacebook runs on an IO thread (subscribeOn) and delivers its results
                // on the main thread (observeOn), so the communicator calls happen on the UI
                // thread.
                String serviceId = GloboIDManager.getInstance().getServiceId();

                /*
                 * Check first whether the Facebook user is authorized to use the service.
                 */

                GloboIDSDKService.authorizeByFacebook(accessToken, serviceId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<AuthResult>() {

                            @Override
                            public void onCompleted() {

                                logDebugWrapper("registerFacebookCallback - onSuccess - OnCompleted");
                            }

                            @Override
                            public void onError(final Throwable error) {

                            /*
                             * If the check fails, continue the Facebook login in the WebView.
                             */
                                communicator.loginWithFacebookOnWebview(accessToken.getToken());

                                logDebugWrapper("registerFacebookCallback - onSuccess - onError");
                            }

                            @Override
                            public void onNext(AuthResult authResult) {

                                // When not authorized, the user from the result is passed on with
                                // the token so the WebView can go on with that account.
                                if (authResult.isAuthorized()) {

                                    logDebugWrapper("registerFacebookCallback - onSuccess - OnNext - isAuthorized = true");

                                    /*
                                     * User is already registered and authorized, so just finish the flow
                                     * here.
                                     */
                                    communicator.onLoginFinished(authResult.getGloboUser());

                                } else {
                                    /*
                                     * User is not authorized for the service, so continue to authorize
                                     * the user via WebView.
                                     */
                                    communicator.loginWithFacebookOnWebview(accessToken.getToken(), authResult.getGloboUser());
                                    logDebugWrapper("registerFacebookCallback - onSuccess - OnNext - isAuthorized = false");
                                }
                            }
                        });
            }

            @Override
            public void onCancel() {

                // Cancelling Facebook only clears the loading overlay, leaving the current screen
                // in place.
                hideLoading();
            }

            @Override
            public void onError(final FacebookException error) {

                communicator.onFailure(error);
                logDebugWrapper("registerFacebookCallback - onSuccess - OnError");
            }
        });
    }


    /**
     * Lets fragments reach the shared communicator.
     */
    public GloboIDActivityCommunicator getCommunicator() {
        return communicator;
    }

    /**
     * The login fragment is the callback for both credential and Google login results, through
     * LoginOnGloboObserver.
     */
    public LoginOnGloboObserver.Callback getLoginCallback() {
        return mLoginFragment;
    }

    /**
     * Opens sign-up after making sure a push auth token exists. With no stored token, the
     * disclaimer fragment is shown first while the fetch runs. On success, it shows sign-up with
     * the close button and without the back button. On failure, it opens the WebView with action
     * 2.
     */
    private void prepareSignUp() {
        logDebugWrapper("prepareSignUp - init");

        // The token is fetched even when one is already stored. The disclaimer only appears when
        // none is stored yet.
        if (!PushAuthToken.hasAuthToken(this)) {
            hideLoading();
            showAuthTokenRequestDisclaimer();
        }

        PushAuthToken.fetchAuthToken(this, GloboIDSDK.getAppID(), new PushAuthToken.Callback() {
            @Override
            public void onComplete(final String authBase64Token) {

                logDebugWrapper("prepareSignUp - onComplete - init");

                showCloseButton();
                hideBackButton();
                showSignUp();
                hideLoading();

                logDebugWrapper("prepareSignUp - onComplete - end");

            }

            @Override
            public void onFailure(final Exception error) {

                logDebugWrapper("prepareSignUp - onFailure - init");

                showCloseButton();
                callWebView(2);

                logDebugWrapper("prepareSignUp - onFailure - end");
            }
        });
    }

    /**
     * Login counterpart of prepareSignUp. On a successful token fetch, it shows the login fragment
     * and starts a Smart Lock lookup that may fill in or submit credentials.
     */
    private void prepareLogin() {

        logDebugWrapper("prepareLogin - init");

        if (!PushAuthToken.hasAuthToken(this)) {

            hideLoading();
            showAuthTokenRequestDisclaimer();

            logDebugWrapper("prepareLogin - !PushAuthToken.hasAuthToken");
        }

        // On failure, the WebView action depends on loginWithoutSignUp: 8 when true, 5 otherwise.
        PushAuthToken.fetchAuthToken(this, GloboIDSDK.getAppID(), new PushAuthToken.Callback() {
            @Override
            public void onComplete(final String authBase64Token) {

                logDebugWrapper("prepareLogin - PushAuthToken.fetchAuthToken - onComplete - init");

                hideBackButton();
                showCloseButton();
                hideLoading();

                // Load email and password from Smart Lock
                loadRemoteCredentials();
                // This runs right after loadRemoteCredentials starts. onCredentialFound calls
                // showLogin again, which does nothing if the login fragment is already added.
                showLogin();

                logDebugWrapper("prepareLogin - PushAuthToken.fetchAuthToken - onComplete - end");
            }

            @Override
            public void onFailure(final Exception error) {
                logDebugWrapper("prepareLogin - PushAuthToken.fetchAuthToken - onFailure - init");
                showCloseButton();

                if (loginWithoutSignUp) {
                    callWebView(8);
                } else {
                    callWebView(5);

                    logDebugWrapper("prepareLogin - PushAuthToken.fetchAuthToken - onFailure - end");
                }
            }
        });
    }

    /**
     * Logs out of any Facebook session each time the activity resumes, so a later Facebook login
     * starts without a leftover SDK session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Validate.isLoggedInFacebook()) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Back is handled in this order: WebView page history first, then cancelling the login when
     * the fragment back stack has at most one entry, and otherwise the normal back-stack pop. The
     * loading overlay is hidden in every case.
     */
    @Override
    public void onBackPressed() {

        /*
         * With one Fragment or none on the back stack, going back cancels the login and closes the Activity.
         */
        boolean hasOnlyOneFragmentStacked = getFragmentManager().getBackStackEntryCount() <= 1;

        // isWebViewScreen is checked first because mWebviewFragment stays null until callWebView
        // runs.
        if (isWebViewScreen() && mWebviewFragment.canGoBack()) {
            mWebviewFragment.goBack();
        } else if (hasOnlyOneFragmentStacked) {

            GloboLoginCallback loginCallback = GloboIDManager.getInstance().getLoginCallback();

            if (loginCallback != null) {
                loginCallback.onCancel();
            }
            // The login callback is told of the cancel before the activity finishes. If no
            // callback is set, the activity just closes.
            finish();
        } else {
            super.onBackPressed();
        }

        hideLoading();
    }

    /**
     * Results are offered to handlers in order: Google sign-in by request code, then Smart Lock,
     * then Facebook's CallbackManager, then the superclass. Each handler that claims a result
     * stops the chain.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // default Google Sign In Request code
        if (requestCode == GOOGLE_SIGN_IN) {
            // A successful Google result with an account is exchanged for a service authorization.
            // Its outcome goes to the login fragment through LoginOnGloboObserver.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct != null) {
                    String googleToken = acct.getIdToken();
                    String googleEmail = acct.getEmail();
                    String serviceID = GloboIDManager.getInstance().getServiceId();
                    GloboIDSDKService.authorizeByGoogle(googleToken, googleEmail, serviceID)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new LoginOnGloboObserver(getLoginCallback()));
                }
            }
            // The Google status is logged whenever a result exists, on success as well as failure,
            // and the method returns so no other handler sees this request code.
            if (result != null) {
                Logger.error(GloboIDActivity.class, result.getStatus().toString());
            }
            return;
        }

        if (remoteCredentials.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (mCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The activity is finished before the cancel callback runs.
     */
    private void closeWindow() {
        hideLoading();
        finish();
        GloboLoginCallback loginCallback = GloboIDManager.getInstance().getLoginCallback();

        if (loginCallback != null) {
            loginCallback.onCancel();
        }
    }

    /**
     * Show an Alert for the user says that we have no Internet connection.
     */
    public void showNoInternetDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.globoid_no_internet_alert_title)
                .setMessage(R.string.globoid_no_internet_alert_msg)
                .setPositiveButton("Ok", null)
                .show();
    }

    /**
     * Show loading screen.
     */
    public void showLoading() {
        // These show and hide helpers post their view changes through runOnUiThread. Callbacks on
        // other threads can call them, and on the UI thread they run at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hide loading screen.
     */
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hide back button on header.
     */
    public void hideBackButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.view_globoid_header_backbutton).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Show back button on header.
     */
    public void showBackButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.view_globoid_header_backbutton).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Show close button on header.
     */
    public void showCloseButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.view_globoid_header_close).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shorthand for a WebView with no user and no Facebook token.
     */
    void callWebView(int action) {
        callWebView(action, null, null);
    }

    /**
     * Opens the WebView fragment for an action code. Any WebView already added is removed first,
     * then a new instance replaces the body and goes on the back stack. Nothing happens once the
     * activity is finishing or destroyed.
     */
    void callWebView(int action, GloboUser globoUser, String facebookToken) {
        if (hasFinished()) {
            return;
        }

        if (isWebViewScreen()) {
            getFragmentManager()
                    .beginTransaction()
                    .remove(mWebviewFragment)
                    .commitAllowingStateLoss();
        }

        this.mWebviewFragment = WebViewFragment.newInstance(communicator, action, globoUser, facebookToken);

        // commitAllowingStateLoss lets this commit run after the activity state is saved without
        // throwing, at the cost of the transaction possibly being lost if that state is restored.
        getFragmentManager().beginTransaction().replace(R.id.activity_globoid_body, mWebviewFragment, TAG_FRAGMENT_WEBVIEW)
                .addToBackStack("webview")
                .commitAllowingStateLoss();
        showBackButton();
    }

    /**
     * Adds the login fragment only when it is not already shown. The shared instance is returned
     * in every case, so callers can fill fields or show messages on it.
     */
    public LoginFragment showLogin() {
        if (!hasFinished() && !isLoginScreen()) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                    .replace(R.id.activity_globoid_body, mLoginFragment, TAG_FRAGMENT_LOGIN)
                    .addToBackStack("login")
                    .commitAllowingStateLoss();

            hideBackButton();
        }
        return mLoginFragment;
    }

    /**
     * Because && binds tighter than ||, this is true when the activity is finishing on any API
     * level, or when it is destroyed on API 17 and up, where isDestroyed exists.
     */
    boolean hasFinished() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed() || isFinishing();
    }

    /**
     * Unlike showLogin, this does not check whether sign-up is already shown, so each call adds
     * another back-stack entry.
     */
    public void showSignUp() {
        if (hasFinished()) {
            return;
        }
        getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .replace(R.id.activity_globoid_body, mSignUpFragment, TAG_FRAGMENT_REGISTRATION)
                .addToBackStack("signup")
                .commitAllowingStateLoss();

        showBackButton();
    }

    /**
     * Shows the token disclaimer without adding it to the back stack, then pops the top back-stack
     * entry.
     */
    private void showAuthTokenRequestDisclaimer() {
        if (hasFinished()) {
            return;
        }
        getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .replace(R.id.activity_globoid_body, mAuthTokenFragment, TAG_FRAGMENT_AUTH_TOKEN)
                .commitAllowingStateLoss();

        getFragmentManager().popBackStack();
    }

    /**
     * True only once callWebView has created the fragment and it is still attached.
     */
    private boolean isWebViewScreen() {
        return mWebviewFragment != null && mWebviewFragment.isAdded();
    }

    boolean isLoginScreen() {
        return mLoginFragment != null && mLoginFragment.isAdded();
    }

    /**
     * Brings back the login screen and hands the existing email to the login fragment.
     */
    public void onLoginAlreadyExists(String email) {
        LoginFragment login = showLogin();
        login.loginAlreadyExists(email);
    }

    /**
     * Logs in with email and password using the stored push auth token. If no token is stored, it
     * finishes the activity instead. Both the login fragment and the Smart Lock saver receive the
     * result.
     */
    void doLogin(String email, String password) {

        String authBase64Token = PushAuthToken.getAuthToken(this);

        if (authBase64Token == null) {
            if (!hasFinished()) {
                finish();
            }
            return;
        }

        String deviceToken = PushAuthToken.getDeviceToken();

        String serviceId = GloboIDManager.getInstance().getServiceId();

        AuthenticationPayload authenticationPayload = new AuthenticationPayload(email, password, serviceId);

        // publish turns the request into a ConnectableObservable, so both subscribers share one
        // upstream subscription, and with it a single authenticate call.
        ConnectableObservable<AuthResult> login = GloboIDSDKService.authenticate(authenticationPayload, deviceToken, authBase64Token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).publish();

        login.subscribe(new LoginOnGloboObserver((getLoginCallback())));

        login.subscribe(new RemoteCredentialsSubscriber(remoteCredentials, email, password));

        // connect starts the request only after both subscribers are attached, so neither misses
        // the result.
        login.connect();
    }

    /**
     * Asks Smart Lock for stored credentials. The loading overlay stays up only between onStart
     * and the first later callback.
     */
    private void loadRemoteCredentials() {
        remoteCredentials.load(new SmartLockRemoteCredentials.ResponseCallback() {
            @Override
            public void onStart() {
                showLoading();

                logDebugWrapper("loadRemoteCredentials - onStart ");
            }

            @Override
            public void onStarted() {
                hideLoading();

                logDebugWrapper("loadRemoteCredentials - onStarted ");

            }

            @Override
            public void onCredentialFound(Credential credential, boolean autoLogin) {

                logDebugWrapper("loadRemoteCredentials - onCredentialFound - init");

                hideLoading();

                String email = credential.getId();
                String password = credential.getPassword();

                // Found credentials are always filled into the login form. They are submitted at
                // once only when Smart Lock flags autoLogin.
                showLogin().fillLoginAndPassword(email, password);

                if (autoLogin) {
                    doLogin(email, password);
                }

                logDebugWrapper("loadRemoteCredentials - onCredentialFound - end");
            }

            @Override
            public void onFailure(Exception e) {

                logDebugWrapper("loadRemoteCredentials - onFailure - init");

                // A failure only clears the overlay and logs the error, leaving the login form on
                // screen for manual entry.
                hideLoading();

                String message = e.getMessage();
                Logger.error(GloboIDActivity.class, "Credential error " + message, e);

            }
        });
    }
}
