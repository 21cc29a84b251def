/*
 * OkHttp-backed client. call converts the stored GlbHttpRequest into an OkHttp request, executes
 * it synchronously on the calling thread, logs both sides and maps the result into a
 * GlbHttpResponse. Redirects are not followed, so 3xx responses reach the caller unchanged. The
 * single timeout applies to both connecting and reading.
 */
package com.selvoro.globoidsdk.http;

import android.text.TextUtils;

import com.selvoro.globoidsdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GlbOkHttpClient extends GlbHttpClient {

    private OkHttpClient okHttpClient;

    public GlbOkHttpClient(int requestTimeoutInMills) {
        // Each instance builds its own OkHttpClient, so connection pools are not shared between
        // GlbHttpClient instances.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(requestTimeoutInMills, TimeUnit.MILLISECONDS)
                .readTimeout(requestTimeoutInMills, TimeUnit.MILLISECONDS)
                .followRedirects(false)
                .build();
    }

    @Override
    public GlbHttpResponse call() throws IOException {
        Request request = buildRequest();

        Logger.logRequest(this.getClass(), request);

        // execute blocks until the response headers arrive and throws IOException on network
        // failure or timeout.
        Response okHttpResponse = okHttpClient.newCall(request).execute();

        Logger.logResponse(this.getClass(), okHttpResponse);
        GlbHttpResponse response = getResponse(okHttpResponse);

        return response;
    }

    private GlbHttpResponse getResponse(Response okHttpResponse) throws IOException {
        int statusCode = okHttpResponse.code();
        String reasonPhrase = okHttpResponse.message();

        HashMap<String, String> headers = new HashMap<>();
        for (String headerName : okHttpResponse.headers().names()) {
            // Repeated headers with one name are joined with ";", so Set-Cookie values "a=1" and
            // "b=2" become "a=1;b=2", and extractCookieValue searches that as one string.
            headers.put(headerName, TextUtils.join(";", okHttpResponse.headers(headerName)));
        }

        InputStream content = null;
        String contentType = "";
        int totalSize = 0;

        ResponseBody body = okHttpResponse.body();
        if (body != null) {
            // The body stream is left open here for the caller to read.
            content = body.byteStream();
            // contentLength is -1 when unknown; the cast narrows the long to an int.
            totalSize = (int) body.contentLength();
            MediaType okHttpContentType = body.contentType();
            if (okHttpContentType != null) {
                contentType = okHttpContentType.toString();
            }
        }

        return new GlbHttpResponse.Builder()
                .setStatusCode(statusCode)
                .setTotalSize(totalSize)
                .setHeaders(headers)
                .setContent(content)
                .setContentType(contentType)
                .setReasonPhrase(reasonPhrase)
                .build();
    }

    private Request buildRequest() {
        Request.Builder request = new Request.Builder();
        // The path is appended by plain concatenation, so either the base URL or the path must
        // supply the separating slash.
        request.url(getBaseURL() + getRequest().getPath());

        Headers.Builder headers = new Headers.Builder();
        for (Map.Entry<String, String> entry : getRequest().getHeaders().entrySet()) {
            headers.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // add appends, so a Cache-Control header in the request is sent alongside this one.
        headers.add("Cache-Control", "no-cache");
        GlbHttpMethod method = getRequest().getMethod();
        // GlbHttpRequest.build always sets a method; with null, OkHttp's default of GET would
        // stay.
        if (method != null) {
            if (method == GlbHttpMethod.HEAD) {
                request.head();
            } else if (method == GlbHttpMethod.DELETE) {
                request.delete();
            } else if (method == GlbHttpMethod.POST || method == GlbHttpMethod.PUT) {
                GlbHttpBody body = getRequest().getBody();
                RequestBody rBody = null;
                // Without a content type the body stays null, and OkHttp rejects POST or PUT with
                // a null body, so the empty-body default in GlbHttpRequest matters.
                // MediaType.parse returns null for an empty type.
                if (body != null && body.getContentType() != null) {
                    headers.add("Content-Type", body.getContentType());
                    rBody = RequestBody.create(MediaType.parse(body.getContentType()), body.getContent());
                }
                request.method(method.name(), rBody);
            } else {
                request.get();
            }
        }

        // Runs after the method branch, so the Content-Type added there is included in the
        // headers.
        request.headers(headers.build());

        return request.build();
    }
}
