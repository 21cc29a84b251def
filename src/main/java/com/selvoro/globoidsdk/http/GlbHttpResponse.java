/*
 * Holds a response's status, reason phrase, content type, size, headers and body stream. Its
 * fields are set only through the Builder, which both client subclasses fill in. The body is a raw
 * InputStream, so it can be consumed only once, whether by getContent or by a caller of
 * getContentInputStream. Headers hold one string per name, and extractCookieValue searches the
 * Set-Cookie entry with a regex.
 */
package com.selvoro.globoidsdk.http;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlbHttpResponse {

    private InputStream content;
    /**
     * totalSize is -1 when the transport reports no length, and 0 when OkHttp returns no body.
     */
    private int statusCode, totalSize;
    private String reasonPhrase, contentType;
    private Map<String, String> headers;

    private GlbHttpResponse() { }

    public InputStream getContentInputStream() {
        return content;
    }

    public String getContent() throws IOException {
        // Decodes with the platform default charset. A null content stream makes the
        // InputStreamReader constructor throw NullPointerException.
        BufferedReader r = new BufferedReader(new InputStreamReader(content));
        StringBuilder total = new StringBuilder();
        // Starting from "" lets the loop append before the first read. Because readLine strips
        // terminators and lines are joined without a separator, "a\nb" comes back as "ab".
        String line = "";
        while (line != null) {
            total.append(line);
            line = r.readLine();
        }
        return total.toString();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public String getContentType() {
        return contentType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * The builder to create {@link GlbHttpResponse}s.
     */
    public static class Builder{
        InputStream content;
        int statusCode, totalSize;
        String reasonPhrase, contentType;
        Map<String, String> headers;

        public Builder setContent(InputStream content) {
            this.content = content;
            return this;
        }

        public Builder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder setTotalSize(int totalSize) {
            this.totalSize = totalSize;
            return this;
        }

        public Builder setReasonPhrase(String reasonPhrase) {
            this.reasonPhrase = reasonPhrase;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }
        /**
         * Build an new instance of the {@link GlbHttpResponse} with {@link GlbHttpResponse.Builder}
         * data.
         *
         * @return the assembled {@link GlbHttpResponse}.
         */
        public GlbHttpResponse build() {
            GlbHttpResponse response = new GlbHttpResponse();

            response.content = content;
            response.statusCode = statusCode;
            response.totalSize = totalSize;
            response.reasonPhrase = reasonPhrase;
            response.contentType = contentType;
            response.headers = headers;

            return response;
        }
    }

    /**
     * format runs without an explicit Locale, and content prints the stream object, not its text.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        return String.format("{ statusCode: %d, totalSize: %d, reasonPhrase: %s, contentType: %s, headers: %s, content: %s }", statusCode, totalSize, reasonPhrase, contentType, headers, content);
    }

    /**
     * Returns "" when there is no Set-Cookie header or no match.
     */
    public String extractCookieValue(String cookieName) {
        Map<String, String> headers = getHeaders();

        String value = "";

        if (headers.containsKey("Set-Cookie")) {
            String rawValues = headers.get("Set-Cookie");
            // cookieName is used as a regex pattern. For "token=abc; Path=/" and the name "token",
            // group 1 captures "abc", stopping at the semicolon; spaces around "=" are allowed.
            Pattern p = Pattern.compile(cookieName + "\\s*=\\s*([^;]+)");
            Matcher m = p.matcher(rawValues);
            if (m.find()) {
                value = m.group(1);
            }
        }

        return value;
    }
}
