package com.selvoro.globoidsdk.http;

import java.util.concurrent.Future;

/**
 * Receives each completed request and may supply a replacement response.
 */
public interface GlbHttpInterceptor {

    /**
     * Return null to keep the original response.
     */
    Future<GlbHttpResponse> call(String baseURL, GlbHttpRequest request, GlbHttpResponse response) throws Exception;
}
