/*
 * Process-wide singleton behind the SDK's public calls: it starts the login, signup and user-data
 * screens as activities, reads the stored account and the backend through RxJava observables, and
 * hands webview, push-token and cross-auth work to other classes. Every login entry point goes
 * through openActivity, which validates input and checks connectivity. It then stores the callback
 * and service ID, fetches remote settings and may show an outdated-version dialog before it
 * launches GloboIDActivity. The stored login callback, service ID and user-data callback are
 * shared fields read back through getters, so each new flow replaces the values left by the
 * previous one.
 */
package com.selvoro.globoidsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.selvoro.globoid.pushauth.PushAuthToken;
import com.selvoro.globoid.pushauth.PushAuthTokenService;
import com.selvoro.globoidsdk.eventtracker.EventTracker;
import com.selvoro.globoidsdk.eventtracker.GloboIDUserTracker;
import com.selvoro.globoidsdk.eventtracker.HorizonBatchService;
import com.selvoro.globoidsdk.exception.GloboIDException;
import com.selvoro.globoidsdk.model.ErrorType;
import com.selvoro.globoidsdk.model.GloboUser;
import com.selvoro.globoidsdk.model.RemoteSettings;
import com.selvoro.globoidsdk.model.Version;
import com.selvoro.globoidsdk.service.AccountService;
import com.selvoro.globoidsdk.service.GloboIDSDKService;
import com.selvoro.globoidsdk.service.RemoteSettingsService;
import com.selvoro.globoidsdk.service.UserDataEnhancementService;
import com.selvoro.globoidsdk.util.Logger;
import com.selvoro.globoidsdk.util.Validate;
import com.selvoro.globoidsdk.view.GloboIDActivity;
import com.selvoro.globoidsdk.view.GloboIDCrossAuthActivity;
import com.selvoro.globoidsdk.view.userdata.GloboIDUserDataEnhancementActivity;
import com.selvoro.globoidsdk.view.userdata.UserData;
import com.selvoro.horizonclient.UserTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * This class wraps all the GloboID SDK functionality that you use to
 * authenticate the users
 */
public final class GloboIDManager {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static GloboIDManager sInstance;
    /**
     * One service instance used by both checkMissingData and requestMissingData.
     */
    private UserDataEnhancementService userDataEnhancementService = new UserDataEnhancementService();

    /**
     * Written by openActivity and requestMissingData, so it holds the service ID of whichever of
     * these flows was started last.
     */
    private String mServiceId;
    /**
     * Callback of the most recent login flow, stored by openActivity and exposed through
     * getLoginCallback; it stays null until a login flow has passed the connectivity check.
     */
    private GloboLoginCallback mLogInCallback;
    /**
     * Set only when requestMissingData finds data to collect, just before it starts the
     * enhancement activity; otherwise it keeps its earlier value.
     */
    private UserDataEnhancementService.RequestCallback mUserDataEnhancementCallback;

    private GloboIDManager() {
    }

    public static GloboIDManager getInstance() {
        // The instance is created on the first call and then reused.
        if(sInstance == null) {
            sInstance = new GloboIDManager();
        }

        return sInstance;
    }

    public String getServiceId() {
        return mServiceId;
    }

    ////////////////////////////////////////////////////////
    // Handling webview logic

    /**
     * Method to handle webview requests for user auth data
     * @param activity
     * @param webview
     * @param domains domains set that use the Authorization for logged users, this parameter should not be null
     */
    public void interceptWebviewForDomains(Activity activity, WebView webview, Set<String> domains) {
        // setDomains is chained, so it returns the interceptor, and the domains are applied before
        // the webview is prepared.
        WebviewInterceptor.getInstance()
                .setDomains(domains)
                .prepareWebviewForLoggedUser(activity, webview);
    }

    /**
     * Method to handle webview requests for user auth data
     * @param activity
     * @param webview
     */
    public void interceptWebview(Activity activity, WebView webview) {
        WebviewInterceptor.getInstance().prepareWebviewForLoggedUser(activity, webview);
    }

    /**
     * Method to intercept request to globo urls and add Authorization: Bearer token header
     * if the user is logged on globo
     * @param activity
     * @param webview
     * @param url
     * @return true if have intercepted the request
     */
    public boolean shouldOverrideUrl(Activity activity, WebView webview, String url) {
        return WebviewInterceptor.getInstance().shouldOverrideUrl(activity, webview, url);
    }

    ////////////////////////////////////////////////////////
    // Authentication flow

    /**
     * Starts the Globo ID Sign In Flow
     * @param context
     * @param serviceID the service identifier
     * @param callback
     */
    public void logIn(Context context, @NonNull String serviceID, @NonNull GloboLoginCallback callback) {
        // Both flags false: the intent gets tag_start_signup_screen=false and
        // tag_login_without_signup=false.
        openActivity(context, serviceID, callback, false, false);
    }

    /**
     * Starts the GloboID Sign in Flow without to open the Signup screen
     * @param context
     * @param serviceID the service identifier
     * @param callback
     */
    public void logInWithoutSignUp(Context context, @NonNull String serviceID, @NonNull GloboLoginCallback callback) {
        // loginWithoutSignUp=true becomes the tag_login_without_signup extra on the intent.
        openActivity(context, serviceID, callback, false, true);
    }

    /**
     * Starts the GloboID sign in flow and fills the GloboID login name and Password automatically
     * @param activity
     * @param serviceID the service identifier
     * @param userName
     * @param password
     * @param callback
     */
    public void logInWithUsernameAndPassword(final Activity activity, final String serviceID, final String userName, final String password, final GloboLoginCallback callback) {
        // Credentials travel in the extras map, and openActivity copies each one to the intent
        // only when it is non-empty, so a null or empty username or password simply leaves that
        // extra out.
        openActivity(activity, serviceID, callback, false, false, new HashMap<String, String>(){{
            put("tag_username", userName);
            put("tag_password", password);
        }});
    }

    /**
     * Starts the GloboID Sign Up Flow
     * @param activity
     * @param serviceID the service identifier
     * @param callback
     */
    public void signUp(Activity activity, @NonNull String serviceID, @NonNull GloboLoginCallback callback) {
        // startFromSignup=true becomes the tag_start_signup_screen extra.
        openActivity(activity, serviceID, callback, true, false);
    }

    /**
     * Removes all the locally stored Globo User data
     * @param context
     * @param callback
     */
    public void logOut(Activity context, @NonNull GloboLogoutCallback callback) {
        // A null callback throws at once; every later failure is reported through the callback
        // instead.
        if (callback == null) {
            throw new IllegalArgumentException("callback should not be null");
        }

        // isLogged does a blocking account read on the calling thread. With no stored account,
        // logout reports success without contacting the backend.
        if (!isLogged(context)) { // no account, assume logout.
            callback.onLoggedOut();
            return;
        }

        // The stored account is read on the io scheduler first, because the backend logout needs
        // the user's glbId.
        AccountService.getGloboUserFromAccount(context.getApplicationContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<GloboUser>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        Exception exception = new Exception(e);
                        callback.onFailure(exception);
                    }

                    @Override
                    public void onNext(GloboUser globoUser) {
                        // A missing user or an empty glbId is reported as ERROR_TYPE_LOGOUT, and
                        // no backend call is made.
                        if (globoUser == null || globoUser.getGlbId() == null || globoUser.getGlbId().isEmpty()) {
                            callback.onFailure(new GloboIDException(ErrorType.ERROR_TYPE_LOGOUT));
                        } else {
                            // Backend logout with the glbId: onNext reports the logout to the
                            // caller, and completion records a "logout" screenview.
                            GloboIDSDKService.logOut(context, globoUser.getGlbId())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new Observer<Void>() {
                                        @Override
                                        public void onCompleted() {
                                            EventTracker.screenview(GloboIDSDK.getAppID(), context, "logout", "", null);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                            // Unwraps the cause when there is one, so the caller
                                            // sees the underlying exception rather than its
                                            // wrapper.
                                            Exception exception = e.getCause() != null
                                                    ? (Exception) e.getCause()
                                                    : (Exception) e;

                                            callback.onFailure(exception);
                                        }

                                        @Override
                                        public void onNext(Void aVoid) {
                                            callback.onLoggedOut();
                                        }
                                    });
                        }
                    }
                });
    }

    ////////////////////////////////////////////////////////
    // Getting User Data
    private Observable<GloboUser> getGloboUserObservable(Context context) {

        // Reads the stored account, and for a non-null account fetches the user from the backend
        // flow by glbId. A null account skips the backend and emits null. Both branches deliver on
        // the main thread, so subscriber callbacks run there.
        return  AccountService.getGloboUserFromAccount(context.getApplicationContext())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.immediate())
                .flatMap(new Func1<GloboUser, Observable<GloboUser>>() {
                    @Override
                    public Observable<GloboUser> call(GloboUser globoUser) {
                        if(globoUser == null) {
                            return Observable.<GloboUser>just(null)
                                    .observeOn(AndroidSchedulers.mainThread());
                        }
                        return GloboIDSDKService.getGloboUserFromFlow(globoUser.getGlbId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                });
    }

    /**
     * Reports true only when the backend lookup yields a user. An emitted null reports false, and
     * any error goes to onFailure wrapped in an Exception.
     */
    public void isGloboUserLogged(final Activity context, final IsLoggedCallback callback) {
        Validate.assertNotNull(context, "'context' is null");
        Validate.assertNotNull(callback, "'callback' is null");

        getGloboUserObservable(context)
                .subscribe(new Observer<GloboUser>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure(new Exception(e));
                    }

                    @Override
                    public void onNext(GloboUser globoUser) {
                        // Local accounts are removed without waiting for the result, so the
                        // callback may run before the removal finishes.
                        if(globoUser == null) {
                            // Clear previous account
                            AccountService.removeGloboAccounts(context)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(Schedulers.immediate())
                                    .subscribe();
                        }
                        callback.onCompleted(globoUser != null);
                    }
                });
    }

    public interface IsLoggedCallback {
        void onCompleted(Boolean isLogged);

        void onFailure(Exception e);
    }

    /**
     * Same flow as isGloboUserLogged, but the user object (or null) is passed on instead of a
     * boolean.
     */
    public void getLoggedGloboUser(final Activity context, final UserCallback callback) {
        Validate.assertNotNull(context, "'context' is null");
        Validate.assertNotNull(callback, "'callback' is null");

        getGloboUserObservable(context).subscribe(new Observer<GloboUser>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure(new Exception(e));
                    }

                    @Override
                    public void onNext(GloboUser globoUser) {
                        Log.i("GloboIDManager", "[TESTE] entrou aqui");
                        // A null result clears stored accounts in a fire-and-forget way before
                        // callback.onCompleted(null) runs.
                        if(globoUser == null) {
                            // Clear previous account
                            AccountService.removeGloboAccounts(context)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(Schedulers.immediate())
                                    .subscribe();
                        }
                        callback.onCompleted(globoUser);
                    }
                });
    }

    public interface UserCallback {

        public void onCompleted(GloboUser globoUser);

        public void onFailure(Exception e);
    }

    /**
     * @param context
     * @return Returns if there is a Globo user logged in the device
     */
    @Deprecated
    public boolean isLogged(Context context) {
        // Blocks until the account read finishes. A read error counts as not logged in, because
        // getLoggedUser(Context) maps errors to null.
        return this.getLoggedUser(context) != null;
    }

    /**
     * Gets the logged user and callback result
     * @param context used to access the user account data
     * @param callback
     */
    @Deprecated
    public void getLoggedUser(final Context context, final UserCallback callback) {

        Validate.assertNotNull(context, "'context' is null");
        Validate.assertNotNull(callback, "'callback' is null");

        // Unlike getLoggedGloboUser, this only reads the stored account, with no backend call, and
        // uses the given context directly rather than its application context.
        AccountService.getGloboUserFromAccount(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GloboUser>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure(new Exception(e));
                    }

                    @Override
                    public void onNext(GloboUser globoUser) {
                        callback.onCompleted(globoUser);
                    }
                });
    }

    @Deprecated
    public GloboUser getLoggedUser(Context context) {
        // Blocks the caller: the read runs on io while toBlocking waits. Errors are logged and
        // turned into null, singleOrDefault(null) yields null for an empty stream, and it throws
        // if more than one item is emitted.
        return AccountService.getGloboUserFromAccount(context.getApplicationContext())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.immediate())
                .onErrorReturn(new Func1<Throwable, GloboUser>() {
                    @Override
                    public GloboUser call(Throwable throwable) {
                        if (throwable != null) {
                            Logger.log(GloboIDManager.class, throwable.getMessage());
                        }
                        return null;
                    }
                })
                .toBlocking()
                .singleOrDefault(null);
    }

    @Deprecated
    public GloboUser getLoggedUser() {
        // Returns null when the SDK holds no context reference; otherwise it uses whatever context
        // the weak reference still holds.
        if (GloboIDSDK.getContextRef() != null) {
            return this.getLoggedUser(GloboIDSDK.getContextRef().get());
        } else {
            return null;
        }
    }

    /**
     * This method validates if a Globo user is allowed to use a Globo Service. A Globo Service is
     * a service that share the GloboID directory of users.
     * @param context
     * @param serviceID the service identifier
     * @param callback
     */
    public void checkIfUserIsAllowedToUseService(final Activity context, @NonNull final String serviceID, @NonNull final UserServiceAuthorizationCallback callback) {
        // Reads the stored account first: a read error or a missing user gives onNotAuthorized,
        // and no connection gives NO_INTERNET_EXCEPTION. Only then is the backend overload called.
        AccountService.getGloboUserFromAccount(context.getApplicationContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GloboUser>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onNotAuthorized();
                        }
                    }

                    @Override
                    public void onNext(GloboUser globoUser) {
                        if (globoUser == null) {
                            callback.onNotAuthorized();
                            return;
                        }

                        if(Validate.hasInternetConnection(context)) {
                            checkIfUserIsAllowedToUseService(globoUser, serviceID, callback);
                        } else {
                            callback.onFailure(GloboIDException.NO_INTERNET_EXCEPTION);
                        }
                    }
                });
    }

    /**
     * This method validates if a Globo user is allowed to use a Globo Service. A Globo Service is
     * a service that share the GloboID directory of users.
     * @param globoUser
     * @param serviceId the service identifier
     * @param callback
     */
    public void checkIfUserIsAllowedToUseService(GloboUser globoUser, @NonNull String serviceId, @NonNull final UserServiceAuthorizationCallback callback) {

        // The backend answer is mapped so that true calls onAuthorized and false calls
        // onNotAuthorized; any error becomes an ERROR_TYPE_SERVICEAUTH failure.
        GloboIDSDKService.checkAuthorizationToService(globoUser.getGlbId(), serviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        callback.onFailure(new GloboIDException("Something wrong happened when trying to check user authorization to service", ErrorType.ERROR_TYPE_SERVICEAUTH));
                    }

                    @Override
                    public void onNext(Boolean isAllowed) {
                        if ( isAllowed ) {
                            callback.onAuthorized();
                        } else {
                            callback.onNotAuthorized();
                        }
                    }
                });
    }

    /**
     * Checks whether the logged user is pending
     * @param callback
     */
    public void isLoggedUserPending(@NonNull final UserPendingStatusCallback callback) {

        // A null callback throws; a missing user is reported through the callback.
        if (callback == null) {
            throw new IllegalArgumentException("callback should not be null");
        }

        // Uses the blocking getLoggedUser(), so the calling thread waits for the account read
        // before the request starts.
        GloboUser globoUser = this.getLoggedUser();
        if (globoUser == null) {
            IllegalArgumentException exception = new IllegalArgumentException("there is no logged user");
            // No logged user is reported as ERROR_TYPE_UNKNOWN wrapping an
            // IllegalArgumentException rather than thrown.
            callback.onFailure(new GloboIDException(ErrorType.ERROR_TYPE_UNKNOWN, exception));
            return;
        }

        GloboIDSDKService.isUserPending(globoUser.getGlbId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure(new GloboIDException(ErrorType.ERROR_TYPE_UNKNOWN, e));
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // The backend's pending flag is passed through unchanged.
                        callback.onCompleted(aBoolean);
                    }

                    @Override
                    public void onCompleted() {

                    }

                });
    }

    ///////////////////////////////////////////////////////////

    public void setFCMToken(String token) {
        // Hands the FCM device token to PushAuthToken unchanged.
        PushAuthToken.setDeviceToken(token);
    }

    public void setAPIAuthenticationToken(String token) {
        // The context comes from a weak reference. If the SDK holds no reference, the token is
        // dropped; if the reference was cleared, get() returns null and that null is passed on.
        final WeakReference<Context> contextRef = GloboIDSDK.getContextRef();
        if (contextRef != null) {
            PushAuthToken.setAPIAuthenticationToken(contextRef.get(), token);
        }
    }

    public boolean isValidGloboIDAuthToken(String token) {
        // Validation is delegated entirely to PushAuthTokenService.
        return PushAuthTokenService.isValidAuthToken(token);
    }

    //////////////////////////////////////////////////////////////////
    // SSO Methods
    public GloboLoginCallback getLoginCallback() {
        // Returns the callback stored by the latest openActivity call.
        return this.mLogInCallback;
    }


    /////////////////////////////////
    // UserData methods
    public void checkMissingData(@NonNull GloboUser globoUser, @NonNull Set<UserData> requiredData, @NonNull final UserDataEnhancementService.CheckCallback callback) {

        // A null callback throws. A null user or a null requiredData is reported through
        // onFailure, and no request is made.
        if (callback == null) {
            throw new IllegalArgumentException("callback should not be null");
        }

        if (globoUser == null) {
            callback.onFailure(new GloboIDException("globoUser should not be null"));
            return;
        }

        if (requiredData == null) {
            callback.onFailure(new GloboIDException("requiredData should not be null"));
            return;
        }


        final String glbID = globoUser.getGlbId();


        // Missing data is computed on io and delivered on the main thread.
        this.userDataEnhancementService
                .getMissingUserData(glbID, requiredData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Collection<UserData>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        callback.onFailure(new GloboIDException(ErrorType.ERROR_TYPE_UNKNOWN, e));
                    }

                    @Override
                    public void onNext(Collection<UserData> userData) {
                        // Reports true when anything is missing: an empty collection gives false,
                        // and one or more items give true.
                        callback.onSuccess(!userData.isEmpty());
                    }
                });
    }

    public void requestMissingData(final Context context,
                                   @NonNull GloboUser globoUser,
                                   @NonNull String serviceId,
                                   @NonNull Set<UserData> requiredData,
                                   @NonNull final UserDataEnhancementService.RequestCallback callback) {
        // All four arguments are asserted before any state changes. The context is not asserted,
        // but the connectivity check below uses it.
        Validate.assertNotNull(serviceId, "serviceId");
        Validate.assertNotNull(callback, "callback");
        Validate.assertNotNull(globoUser, "globoUser");
        Validate.assertNotNull(requiredData, "requiredData");

        // Stored before the connectivity check, so even a call that fails offline replaces the
        // service ID of earlier flows.
        this.mServiceId = serviceId;

        if(!Validate.hasInternetConnection(context)) {
            callback.onFailure(GloboIDException.NO_INTERNET_EXCEPTION);
            return;
        }

        final String glbID = globoUser.getGlbId();

        this.userDataEnhancementService
                .getMissingUserData(glbID, requiredData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Collection<UserData>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Errors are reported with a generic ERROR_TYPE_UNKNOWN message, and the
                        // cause is not kept.
                        callback.onFailure(new GloboIDException("Something wrong happened when trying to fetch the missing data", ErrorType.ERROR_TYPE_UNKNOWN));
                    }

                    @Override
                    public void onNext(Collection<UserData> userData) {
                        // When nothing is missing, success is reported at once and no activity is
                        // started.
                        if(userData.isEmpty()) {
                            callback.onSuccess();
                        } else {
                            // setting the callback to be used by parent activity
                            mUserDataEnhancementCallback = callback;

                             // starting activity to collect missing data
                            Intent intent = new Intent(context, GloboIDUserDataEnhancementActivity.class);
                            // The activity receives the service ID, the missing items copied into
                            // an ArrayList, and the glbId; the callback is already stored, so the
                            // activity can reach it through getUserDataEnhancementCallback.
                            intent.putExtra("tag_service_id", serviceId);
                            intent.putExtra("tag_data_to_request", new ArrayList(userData));
                            intent.putExtra("tag_glbid", glbID);
                            context.startActivity(intent);
                        }
                    }
                });
    }

    public UserDataEnhancementService.RequestCallback getUserDataEnhancementCallback() {
        // Null until a requestMissingData call has found missing data.
        return mUserDataEnhancementCallback;
    }

    /////////////////////////////////
    // Cross Auth Methods
    public void acivateRemoteDevice(final Context context, String code) {
        // The application context is passed on, not the caller's context.
        GloboIDCrossAuthActivity.start(context.getApplicationContext(), code);
    }

    public void startRemoteDeviceDiscovery(Context context) {
        GloboIDCrossAuthActivity.startWhenDiscoverUserCode(context.getApplicationContext());
    }

    public void stopRemoteDeviceDiscovery() {
        GloboIDCrossAuthActivity.stop();
    }

    public UserTracker getUserTracker() {
        // Returns a new tracker on each call; none is cached.
        return new GloboIDUserTracker();
    }

    /////////////////////////////////
    // Private methods
    private void openActivity(Context context, String serviceId, GloboLoginCallback callback,
                              boolean startFromSignup, boolean loginWithoutSignUp) {
        // An empty map means no credential extras are added.
        openActivity(context, serviceId, callback, startFromSignup, loginWithoutSignUp, new HashMap<String, String>());
    }

    private void openActivity(Context context,
                              String serviceID,
                              GloboLoginCallback callback,
                              boolean startFromSignup,
                              boolean loginWithoutSignUp,
                              Map<String, String> extras) {

        // TextUtils.isEmpty rejects both null and "", so an empty service ID throws as well.
        if (TextUtils.isEmpty(serviceID)) {
            throw new IllegalArgumentException("serviceID should not be null");
        }

        if (callback == null) {
            throw new IllegalArgumentException("callback should not be null");
        }

        // Offline failure is reported before any field is written, so the previous callback and
        // service ID stay in place.
        if(!Validate.hasInternetConnection(context)) {
            callback.onFailure(GloboIDException.NO_INTERNET_EXCEPTION);
            return;
        }

        // Both values are stored before remote settings are fetched, so they are set even if the
        // launch never happens.
        this.mLogInCallback = callback;
        this.mServiceId = serviceID;

        // Everything below runs inside the settings callback. The horizon batch service is updated
        // from the settings before the app ID check and before the intent is built.
        GloboIDSDK.getRemoteSettings().withRemoteSettings(getServiceId(), new RemoteSettingsService.Callback() {
            @Override
            public void run(RemoteSettings remoteSettings) {
                HorizonBatchService.updateFromSettings(remoteSettings);

                // The app ID is checked only after settings arrive, so an uninitialized SDK throws
                // from inside this callback rather than from logIn.
                if(TextUtils.isEmpty(GloboIDSDK.getAppID())) {
                    throw new IllegalStateException("GloboID SDK not initialized: AppID not set");
                }

                final Intent intent = new Intent(context, GloboIDActivity.class);
                // Whether Google sign-in is offered comes from remote settings, not from the
                // caller.
                intent.putExtra("tag_is_google_enabled", remoteSettings.isGoogleEnabled());
                intent.putExtra("tag_start_signup_screen", startFromSignup);
                intent.putExtra("tag_login_without_signup", loginWithoutSignUp);

                // Credentials from logInWithUsernameAndPassword are copied only when non-empty;
                // other entry points pass an empty map, so get returns null and nothing is added.
                String userName = extras.get("tag_username");
                if (!TextUtils.isEmpty(userName)) {
                    intent.putExtra("tag_username", userName);
                }

                String password = extras.get("tag_password");
                if (!TextUtils.isEmpty(password)) {
                    intent.putExtra("tag_password", password);
                }

                // The launch is deferred until the version check passes, or until the user
                // confirms the outdated dialog.
                showAlertWhenOutdated(context, remoteSettings.minimumVersion(), new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                });
            }
        });
    }

    private void showAlertWhenOutdated(Context context, Version minimumVersion, final Runnable callback) {
        try {
            // When isGreatherThan reports the minimum above this SDK's VERSION_NAME (1.8.1 in
            // BuildConfig), a dialog is shown instead of running the callback directly. Only its
            // positive button runs the callback, so closing the dialog any other way never starts
            // the activity.
            if(minimumVersion.isGreatherThan(BuildConfig.VERSION_NAME)) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.outdated_alert_title)
                        .setMessage(R.string.outdated_alert_message)
                        .setPositiveButton(R.string.button_positive_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.run();
                            }
                        })
                        .show();
                // Returns so that the callback does not also run right away below.
                return;
            }
        } catch (Version.InvalidVersionFormatException e) {
            // A malformed version string is only logged and falls through to the callback, so it
            // never blocks the flow.
            e.printStackTrace();
        }

        // Reached when no update is required or the version could not be parsed.
        callback.run();
    }
}
