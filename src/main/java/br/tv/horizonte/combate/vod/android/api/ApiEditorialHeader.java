package br.tv.horizonte.combate.vod.android.api;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the editorial API token to every request, in the same "token <value>" form the simulcast
 * API uses; with no token set, the request goes out unchanged.
 */
public class ApiEditorialHeader implements Interceptor {

    private final Context context;
    /**
     * Until setToken is called, requests go out unchanged.
     */
    private String token;

    public ApiEditorialHeader(Context context) {
        this.context = context;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // A null or empty token adds no Authorization header and no Accept header either.
        if (token == null || token.isEmpty()) {
            return chain.proceed(request);
        }
        // header() replaces any value the request already had for these names; it does not add a
        // second one.
        return chain.proceed(request.newBuilder()
                .header("Authorization", "token " + token)
                .header("Accept", "application/json")
                .build());
    }
}
