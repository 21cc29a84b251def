/*
 * HttpURLConnection-backed client, used when the factory's OkHttp check fails. call opens and
 * configures a connection from the stored request, writes the body if one exists, then connects
 * and reads the status, headers and body stream into a GlbHttpResponse. The body must be written
 * before getResponse, because reading the response code sends the request. Redirects are off, and
 * one timeout covers both connecting and reading.
 */
package com.selvoro.globoidsdk.http;

import com.selvoro.globoidsdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

class GlbUrlConnectionHttpClient extends GlbHttpClient {

    private static final String CONTENT_LENGTH_HEADER = "Content-Length";
    private static final String CONTENT_TYPE_HEADER = "Content-Type";

    private final int requestTimeoutInMills;

    public GlbUrlConnectionHttpClient(int requestTimeoutInMills) {
        this.requestTimeoutInMills = requestTimeoutInMills;
    }

    @Override
    public GlbHttpResponse call() throws IOException {
        HttpURLConnection connection = buildRequest();

        Logger.logRequest(this.getClass(), connection);

        GlbHttpBody body = getRequest().getBody();
        // Writes only when the body content is non-null. getOutputStream needs setDoOutput, which
        // buildRequest set for any body, and writeTo sends the UTF-8 bytes that Content-Length
        // counted.
        if (body != null && body.getContentInputStream() != null) {
            OutputStream os = connection.getOutputStream();
            body.writeTo(os);
            os.flush();
            os.close();
        }

        GlbHttpResponse response = getResponse(connection);

        // Logs after getResponse, so the connection has already connected and has a status.
        Logger.logResponse(this.getClass(), connection);

        return response;
    }

    private HttpURLConnection buildRequest() throws IOException {
        HttpURLConnection urlConnection = null;

        if (getBaseURL() == null) {
            throw new IllegalStateException("Host should not be null");
        }
        try {
            URL url = new URL(getBaseURL() + getRequest().getPath());
            // Both branches store into the same HttpURLConnection variable; the https branch
            // additionally casts to HttpsURLConnection.
            if (url.getProtocol().toLowerCase().equals("https")) {
                urlConnection = (HttpsURLConnection) url.openConnection();
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }

            // setRequestMethod throws ProtocolException for an unsupported verb, but
            // HttpURLConnection supports all five GlbHttpMethod names.
            urlConnection.setRequestMethod(getRequest().getMethod().name());
            // The same timeout applies to connecting and to each read.
            urlConnection.setConnectTimeout(requestTimeoutInMills);
            urlConnection.setReadTimeout(requestTimeoutInMills);
            urlConnection.setDoInput(true);

            urlConnection.setInstanceFollowRedirects(false);

            for (Map.Entry<String, String> entry : getRequest().getHeaders().entrySet()) {
                // setRequestProperty replaces earlier values, so the Cache-Control set next
                // overrides one from the request, unlike the OkHttp client.
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            urlConnection.setRequestProperty("Cache-Control", "no-cache");

            urlConnection.setRequestMethod(getRequest().getMethod().name());
            GlbHttpBody body = getRequest().getBody();
            if (body != null) {
                // Content-Length counts UTF-8 bytes; a body with empty content sends "0".
                urlConnection.setRequestProperty(CONTENT_LENGTH_HEADER,
                        String.valueOf(body.getContentLength()));
                urlConnection.setRequestProperty(CONTENT_TYPE_HEADER, body.getContentType());
                urlConnection.setDoOutput(true);
            }

        } catch (MalformedURLException e) {
            // On a malformed URL the stack trace is printed and the method returns null.
            e.printStackTrace();
        }
        return urlConnection;
    }

    private GlbHttpResponse getResponse(HttpURLConnection urlConnection) throws IOException {
        // connect does nothing if writing the body already connected.
        urlConnection.connect();
        int responseStatusCode = urlConnection.getResponseCode();

        // Statuses of 400 and above read from getErrorStream, because getInputStream throws for
        // them; 404 takes the error stream and 302 the normal one. getErrorStream can return null.
        InputStream content = responseStatusCode < 400 ? urlConnection.getInputStream() :
                urlConnection.getErrorStream();

        // -1 when the server gives no length.
        int totalSize = urlConnection.getContentLength();

        String reasonPhrase = urlConnection.getResponseMessage();

        Map<String, String> responseHeaders = new HashMap<>();

        // getHeaderFields lists the status line under a null key, which is skipped. Only the first
        // value of a repeated header is kept, so with two Set-Cookie headers only one reaches
        // extractCookieValue.
        for (Map.Entry<String, List<String>> t : urlConnection.getHeaderFields().entrySet()) {
            if (t.getKey() != null && t.getValue().size() > 0) {
                responseHeaders.put(t.getKey(),
                        t.getValue() != null ? t.getValue().get(0) : "");
            }
        }

        String contentType = urlConnection.getContentType();

        return new GlbHttpResponse.Builder()
                .setContent(content)
                .setContentType(contentType)
                .setStatusCode(responseStatusCode)
                .setReasonPhrase(reasonPhrase)
                .setHeaders(responseHeaders)
                .setTotalSize(totalSize)
                .build();
    }
}
