/*
 * Wraps blocking FlowAPI calls for the Globo ID flow in RxJava Observables built with
 * Observable.create, so each network call runs only when subscribed and on whatever scheduler the
 * caller picks. Login, sign-up, Facebook and Google authorization all pass their LoginResponse to
 * authResultFromLoginResponse, which turns it into an AuthResult or an error. Logout runs in
 * stages: it removes local accounts through AccountService, checks the health endpoint, calls the
 * logout route, and then notifies each external service URL that the response lists. The class
 * holds no state; every method is static, and each subscription issues its own requests.
 */
package com.selvoro.globoidsdk.service;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.facebook.AccessToken;
import com.selvoro.globoidsdk.exception.GloboIDAuthResponseException;
import com.selvoro.globoidsdk.exception.GloboIDException;
import com.selvoro.globoidsdk.model.AuthResult;
import com.selvoro.globoidsdk.model.ErrorType;
import com.selvoro.globoidsdk.model.GloboUser;
import com.selvoro.globoidsdk.model.LoginResponse;
import com.selvoro.globoidsdk.model.LogoutResponse;
import com.selvoro.globoidsdk.service.routes.AuthenticationPayload;
import com.selvoro.globoidsdk.service.routes.FlowAPI;
import com.selvoro.globoidsdk.service.routes.RegistrationPayload;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;

public final class GloboIDSDKService {
    /**
     * Emits one Boolean from FlowAPI.verifyIfUserIsPending for the given id and then completes;
     * any Throwable, including runtime ones, is delivered through onError rather than thrown at
     * the subscriber.
     */
    public static Observable<Boolean> isUserPending(@NonNull final String glbId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Skips the network call entirely when the subscriber has already unsubscribed
                // before the work starts.
                if (subscriber.isUnsubscribed()) {
                    return;
                }

                subscriber.onStart();

                try {
                    subscriber.onNext(FlowAPI.verifyIfUserIsPending(glbId));
                    subscriber.onCompleted();
                } catch (Throwable error) {
                    subscriber.onError(error);
                } finally {
                    // Unsubscribes after either terminal event, so the subscriber is released
                    // whatever the outcome.
                    subscriber.unsubscribe();
                }
            }
        });
    }

    /**
     * Logs the user out in two stages: local Globo accounts are removed first, and the remote
     * logout runs only when that inner Observable emits, on the same thread that emitted.
     */
    public static Observable<Void> logOut(final Activity context, @NonNull final String glbId) {
        return Observable.create(new Observable.OnSubscribe<Void>() {

            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                subscriber.onStart();
                // Local removal goes first; an error from it is passed straight to the outer
                // subscriber, and no network call is made.
                Observable<Void> voidObservable = AccountService.removeGloboAccounts(context);
                voidObservable.subscribe(new Subscriber<Void>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        try {

                            // The health check separates a connectivity problem from a rejected
                            // logout: a non-200 here is reported as ERROR_TYPE_NOINTERNET, while a
                            // non-200 from the logout route below is ERROR_TYPE_BADREQUEST. For
                            // example, a 503 from health stops here, and the logout route is never
                            // called.
                            int statusCodeHealth = FlowAPI.callHealthCheck().getStatusCode();
                            if (statusCodeHealth != HttpURLConnection.HTTP_OK) {
                                GloboIDException error = new GloboIDException("Falha ao efetuar o logout", ErrorType.ERROR_TYPE_NOINTERNET);
                                subscriber.onError(error);
                                return;
                            }

                            LogoutResponse response = FlowAPI.logOut(glbId);
                            int statusCode = response.getStatusCode();
                            if (statusCode != HttpURLConnection.HTTP_OK) {
                                GloboIDException error = new GloboIDException("Falha ao efetuar o logout", ErrorType.ERROR_TYPE_BADREQUEST);
                                subscriber.onError(error);
                            } else {
                                // External services are notified before onNext, so when the caller
                                // sees success every listed URL has already been tried; failures
                                // there are only printed.
                                notifyServicesLogout(response, glbId);

                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        } catch (GloboIDException exp) {
                            exp.printStackTrace();
                            GloboIDException error = new GloboIDException("Falha ao efetuar o logout", ErrorType.ERROR_TYPE_LOGOUT, exp);
                            subscriber.onError(error);
                        } finally {
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.unsubscribe();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Calls the logout route for each URL listed in the logout response, one at a time. Entries
     * that do not start with "http" are skipped. A GloboIDException from one URL is printed and
     * does not stop the remaining ones, so one unreachable service cannot fail the whole logout.
     */
    private static void notifyServicesLogout(LogoutResponse response, @NonNull final String glbId) {
        for (String externalUrl : response.getUrlsServices()) {
            if (!externalUrl.startsWith("http")) {
                continue;
            }

            try {
                FlowAPI.logoutExternalURL(externalUrl, glbId);
            } catch (GloboIDException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs in with the payload and tokens, then resolves the response through
     * authResultFromLoginResponse using the payload's service id. Errors are forwarded only while
     * the subscriber is still subscribed, so a caller that unsubscribed mid-request gets no
     * callback.
     */
    public static Observable<AuthResult> authenticate(@NonNull final AuthenticationPayload payload,
                                                      @NonNull final String deviceToken,
                                                      @NonNull final String authToken) {
        return Observable.create(new Observable.OnSubscribe<AuthResult>() {
            @Override
            public void call(Subscriber<? super AuthResult> subscriber) {
                try {
                    // onStart sits inside the try, so an exception from it is also reported
                    // through onError.
                    subscriber.onStart();

                    LoginResponse response = FlowAPI.loginWithGlobo(payload, deviceToken, authToken);
                    authResultFromLoginResponse(subscriber, response, payload.getServiceId());
                } catch (Throwable error) {
                    if (!subscriber.isUnsubscribed())
                        subscriber.onError(error);
                } finally {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.unsubscribe();
                    }
                }
            }
        });
    }

    /**
     * Follows the same flow as authenticate but registers a new account via signUpWithGlobo; a
     * successful or pending-activation response becomes an AuthResult the same way.
     */
    public static Observable<AuthResult> signUp(@NonNull final RegistrationPayload payload,
                                                @NonNull final String deviceToken,
                                                @NonNull final String authenticationToken) {
        return Observable.create(new Observable.OnSubscribe<AuthResult>() {
            @Override
            public void call(Subscriber<? super AuthResult> subscriber) {
                subscriber.onStart();

                try {
                    LoginResponse response = FlowAPI.signUpWithGlobo(payload, deviceToken, authenticationToken);
                    authResultFromLoginResponse(subscriber, response, payload.getServiceId());
                } catch (Throwable error) {
                    if (!subscriber.isUnsubscribed())
                        subscriber.onError(error);
                } finally {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.unsubscribe();
                    }
                }
            }
        });
    }

    /**
     * Emits true only when the email validation route answers exactly 200; any other status, such
     * as 404, yields false rather than an error. Only a GloboIDException is turned into onError
     * here.
     */
    public static Observable<Boolean> verifyEmailIsAlreadyRegistered(final String email) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onStart();

                try {
                    int statusCode = FlowAPI.validateEmail(email).getStatusCode();
                    subscriber.onNext(statusCode == HttpURLConnection.HTTP_OK);
                    subscriber.onCompleted();
                } catch (GloboIDException exp) {
                    subscriber.onError(exp);
                } finally {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.unsubscribe();
                    }
                }
            }
        });
    }

    /**
     * Exchanges a Facebook access token's application id and token for a Globo login for the given
     * service, then resolves it like the other login paths. IO, JSON and GloboIDException failures
     * become onError.
     */
    public static Observable<AuthResult> authorizeByFacebook(final AccessToken accessToken, final String serviceId) {
        return Observable.create(new Observable.OnSubscribe<AuthResult>() {
            @Override
            public void call(Subscriber<? super AuthResult> subscriber) {
                try {
                    LoginResponse loginResponse =
                            FlowAPI.authorizeByFacebook(serviceId, accessToken.getApplicationId(), accessToken.getToken());
                    authResultFromLoginResponse(subscriber, loginResponse, serviceId);
                } catch (IOException | JSONException | GloboIDException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Google counterpart of authorizeByFacebook that sends the ID token and email; any Exception
     * becomes onError, and the subscriber is unsubscribed afterwards.
     */
    public static Observable<AuthResult> authorizeByGoogle(final String idToken, final String email, final String serviceId) {
        return Observable.create(new Observable.OnSubscribe<AuthResult>() {
            @Override
            public void call(Subscriber<? super AuthResult> subscriber) {
                try {
                    LoginResponse loginResponse =
                            FlowAPI.authorizeByGoogle(idToken, email, serviceId);
                    authResultFromLoginResponse(subscriber, loginResponse, serviceId);
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.unsubscribe();
                }
            }
        });
    }

    /**
     * Maps a LoginResponse onto the subscriber in one of three ways. An authenticated response
     * triggers two more blocking calls, one fetching the full user and one checking authorization
     * for serviceId, and emits an AuthResult carrying that flag. A pending-activation response
     * emits a user marked pending and not authorized, with no further network calls. Anything else
     * becomes a GloboIDAuthResponseException that wraps the response. Exceptions from the two
     * follow-up calls reach the caller's catch block.
     */
    private static void authResultFromLoginResponse(Subscriber<? super AuthResult> subscriber,
                                                   LoginResponse loginResponse,
                                                   String serviceId) throws GloboIDException {
        if (loginResponse.isAuthenticated()) {
            String glbId = loginResponse.getGlbId();
            GloboUser user = FlowAPI.getGloboUserFromFlow(glbId);
            boolean isAuthorized = FlowAPI.isAuthorizedToUseService(glbId, String.valueOf(serviceId));
            subscriber.onNext(new AuthResult(user, serviceId, isAuthorized));
            subscriber.onCompleted();
        } else if (loginResponse.isPendingActivation()) {
            // Builds a user holding only the response's user id, with every other field null.
            GloboUser user = new GloboUser(null, null, null, null, null, loginResponse.getUserId(), null, null, null);
            subscriber.onNext(new AuthResult(user, serviceId, false, true));
            subscriber.onCompleted();
        } else {
            GloboIDAuthResponseException exception = new GloboIDAuthResponseException(loginResponse);
            subscriber.onError(exception);
        }
    }

    /**
     * Fetches the full user profile for glbId and emits it once; errors are printed and then
     * forwarded through onError.
     */
    public static Observable<GloboUser> getGloboUserFromFlow(@NonNull final String glbId) {
        return Observable.create(new Observable.OnSubscribe<GloboUser>() {
            @Override
            public void call(Subscriber<? super GloboUser> subscriber) {
                subscriber.onStart();

                try {
                    GloboUser globoUser = FlowAPI.getGloboUserFromFlow(glbId);
                    subscriber.onNext(globoUser);
                    subscriber.onCompleted();
                } catch (Throwable e) {
                    e.printStackTrace();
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
     * Emits whether glbId may use serviceId, as reported by FlowAPI.isAuthorizedToUseService; like
     * isUserPending, it skips the call when the subscriber has already unsubscribed.
     */
    public static Observable<Boolean> checkAuthorizationToService(@NonNull final String glbId, @NonNull final String serviceId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                if (subscriber.isUnsubscribed()) {
                    return;
                }

                subscriber.onStart();

                try {
                    subscriber.onNext(FlowAPI.isAuthorizedToUseService(glbId, serviceId));
                    subscriber.onCompleted();
                } catch (Throwable e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.unsubscribe();
                }
            }
        });
    }
}
