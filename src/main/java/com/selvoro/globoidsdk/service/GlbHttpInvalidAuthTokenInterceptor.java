/*
 * Inspects HTTP responses and, when a request sent with an "AuthToken" Authorization header comes
 * back with status 498, discards the stored push auth token, fetches a new one and repeats the
 * request through FlowAPI with it. The outcome goes into a SimpleFuture that is returned at once:
 * it holds the original response when no retry is needed and the retried response on success, and
 * it is cancelled when retrying is refused or fails. A per-instance counter limits how many
 * retries can be in progress.
 */
package com.selvoro.globoidsdk.service;

import com.selvoro.globoid.pushauth.PushAuthToken;
import com.selvoro.globoidsdk.GloboIDSDK;
import com.selvoro.globoidsdk.http.GlbHttpInterceptor;
import com.selvoro.globoidsdk.http.GlbHttpRequest;
import com.selvoro.globoidsdk.http.GlbHttpResponse;
import com.selvoro.globoidsdk.service.routes.FlowAPI;
import com.selvoro.globoidsdk.util.SimpleFuture;

import java.util.concurrent.Future;

public class GlbHttpInvalidAuthTokenInterceptor implements GlbHttpInterceptor {
    private static final int MAX_ATTEMPTS = 2;
    public static final int STATUS_INVALID_TOKEN = 498;

    /**
     * Incremented before each token fetch and reset to 0 when a retry succeeds, fails or is
     * refused, so it counts retries begun and not yet finished; two pending retries leave it at 2,
     * and a third 498 response is then cancelled and resets it to 0.
     */
    private int counter;

    public GlbHttpInvalidAuthTokenInterceptor() {
        counter = 0;
    }

    @Override
    public Future<GlbHttpResponse> call(final String baseURL, final GlbHttpRequest request, GlbHttpResponse response) throws Exception {
        String authorizationHeader = request.getHeaders().get("Authorization");
        final SimpleFuture<GlbHttpResponse> result = new SimpleFuture<>();

        // contains matches the text anywhere in the header, so "AuthToken xyz" qualifies.
        boolean isAuthTokenRequest = authorizationHeader != null && authorizationHeader.contains("AuthToken");
        final boolean hasInvalidToken = isAuthTokenRequest && response.getStatusCode() == STATUS_INVALID_TOKEN;
        if (!hasInvalidToken) {
            result.setResult(response);
            return result;
        }

        // The stale token is discarded before the retry decision, so it is cleared on both paths.
        PushAuthToken.resetAuthToken(GloboIDSDK.getContextRef().get());
        if (!canRetry()) {
            resetCounter();
            result.cancel();
            return result;
        }
        counter++;

        PushAuthToken.fetchAuthToken(GloboIDSDK.getContextRef().get(), GloboIDSDK.getAppID(),
                new PushAuthToken.Callback() {
                    @Override
                    public void onComplete(String authToken) {
                        try {
                            GlbHttpResponse retryResponse = doRequestWithAuthToken(baseURL, request, authToken);
                            resetCounter();
                            result.setResult(retryResponse);
                        } catch (Exception e) {
                            // A failed retry goes through onFailure, so the counter is reset and
                            // the future cancelled just as for a failed fetch.
                            onFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        resetCounter();
                        result.cancel();
                    }
                });

        // Callers wait on this future; the fetch callback completes or cancels it.
        return result;
    }

    private GlbHttpResponse doRequestWithAuthToken(String baseURL, GlbHttpRequest request, String authToken) throws Exception {
        // The retried request carries both the device token and the newly fetched auth token.
        return FlowAPI.requestWithAuthToken(baseURL, request,
                PushAuthToken.getDeviceToken(),
                authToken);
    }


    private boolean canRetry() {
        return counter < MAX_ATTEMPTS;
    }

    private void resetCounter() {
        counter = 0;
    }
}
