/*
 * Describes one HTTP call: a method, a path relative to the client's base URL, headers and an
 * optional body, assembled through its Builder. build fills in defaults and SDK headers. These are
 * GET when no method was set, an empty body for POST or PUT without one, a Cookie header joined
 * from the added cookies, X-SDK-VERSION, and X-Device-Name when the static device name is set. The
 * clients read getHeaders directly and send each entry.
 */
package com.selvoro.globoidsdk.http;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selvoro.globoidsdk.GloboIDSDK;
import com.selvoro.globoidsdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GlbHttpRequest {

    private GlbHttpBody mBody;
    private HashMap<String, String> mHeaders = new HashMap<>();
    private HashMap<String, String> mCookies = new HashMap<>();
    private String mPath;
    private GlbHttpMethod mMethod;
    /**
     * Static and read only at build time, so requests built before setDeviceName lack the
     * X-Device-Name header.
     */
    private static String deviceName;

    private GlbHttpRequest() {}

    public static void setDeviceName(String deviceName) {
        GlbHttpRequest.deviceName = deviceName;
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    public String getPath() {
        return mPath;
    }

    public GlbHttpMethod getMethod() {
        return mMethod;
    }

    public GlbHttpBody getBody() {
        return mBody;
    }

    /**
     * The builder to create {@link GlbHttpRequest}s.
     */
    public static class Builder {
        private GlbHttpBody mBody;
        private HashMap<String, String> mHeaders = new HashMap<>();
        private HashMap<String, String> mCookies = new HashMap<>();
        private String mPath;
        private GlbHttpMethod mMethod;

        /**
         * Copies the body, the path, the method and the header map reference, but not the cookies.
         * Headers later added to this builder also appear in the source request, and build
         * rebuilds the Cookie header from this builder's cookies, replacing the copied value.
         */
        public Builder fromRequest(GlbHttpRequest request) {
            mBody = request.mBody;
            mPath = request.mPath;
            mHeaders = request.mHeaders;
            mMethod = request.mMethod;
            return this;
        }

        public Builder setPath(String path) {
            mPath = path;
            return this;
        }

        public Builder setMethod(GlbHttpMethod method) {
            mMethod = method;
            return this;
        }

        public Builder setBody(String contentType, String content) {
            mBody = new GlbHttpBody(contentType, content);
            return this;
        }

        public Builder setBody(JSONArray payload) throws JSONException {
            Logger.log(this.getClass(), "Payload:\n" + payload.toString());
            // Sends JSON with a UTF-8 charset; a JSONException from toString(0) propagates to the
            // caller.
            return setBody("application/json;charset=UTF-8", payload.toString(0));
        }

        /**
         *
         * @param name the name of the header. Cannot be null.
         * @param value the header value. Cannot be null.
         * @return this builder.
         */
        public Builder addHeader(@NonNull String name, @NonNull String value) {
            mHeaders.put(name, value);
            return this;
        }

        public Builder addCookie(String id, String idKey) {
            mCookies.put(id, idKey);
            return this;
        }

        public Builder withTokenAuthorization(String id, String idKey) {
            // For example, id "u1" and key "k9" give the header value "AuthToken u1:k9".
            return addHeader("Authorization", "AuthToken " + id + ":" + idKey);
        }

        /**
         * Build an new instance of the {@link GlbHttpRequest} with {@link GlbHttpRequest.Builder}
         * data.
         *
         * @return the assembled {@link GlbHttpRequest}.
         */
        public GlbHttpRequest build() {
            GlbHttpRequest request = new GlbHttpRequest();

            // Only POST and PUT count as carrying a body; for those, a missing body becomes one
            // with empty content type and empty content.
            boolean hasBody = (mMethod == GlbHttpMethod.POST || mMethod == GlbHttpMethod.PUT);
            boolean emptyBody = (mBody == null && hasBody);

            request.mMethod = (mMethod == null) ? GlbHttpMethod.GET : mMethod;
            request.mPath = mPath;
            // The builder's own map is handed over, so the headers put below are also written into
            // it, and two builds from one builder share a single map.
            request.mHeaders = mHeaders;
            // Set on every build, and to an empty string when no cookies were added.
            request.mHeaders.put("Cookie", extractCookies());

            // Methods other than POST and PUT keep whatever body was set, so a body set on a GET
            // is kept.
            request.mBody = emptyBody ? new GlbHttpBody("", "") : mBody;

            request.mHeaders.put("X-SDK-VERSION", GloboIDSDK.VERSION);

            // isEmpty is true for both null and "", so either skips the header.
            if(!TextUtils.isEmpty(deviceName)) {
                request.mHeaders.put("X-Device-Name", deviceName);
            }

            return request;
        }

        @NonNull
        private String extractCookies() {
            StringBuilder cookiesBuilder = new StringBuilder();
            Iterator<Map.Entry<String, String>> cookies = mCookies.entrySet().iterator();

            while (cookies.hasNext()) {
                Map.Entry<String, String> entry = cookies.next();
                cookiesBuilder.append(entry.getKey());
                cookiesBuilder.append("=");
                cookiesBuilder.append(entry.getValue());

                if(cookies.hasNext()) {
                    cookiesBuilder.append(";");
                }
            }
            return cookiesBuilder.toString();
        }
    }
}
