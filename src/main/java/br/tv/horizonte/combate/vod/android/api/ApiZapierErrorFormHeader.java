package br.tv.horizonte.combate.vod.android.api;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Asks the form hook for a JSON answer; the form body itself is built by Retrofit.
 */
public class ApiZapierErrorFormHeader implements Interceptor {

    private final Context context;

    public ApiZapierErrorFormHeader(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Added to every request with no condition. header() replaces any Accept the request
        // already carried.
        return chain.proceed(chain.request().newBuilder()
                .header("Accept", "application/json")
                .build());
    }
}
