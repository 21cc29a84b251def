/*
 * Posts batches of events to the horizon stream endpoint as a JSON array and identifies the user
 * with a cookie. send builds the payload, then adds GLBID for logged users or glb_uid otherwise.
 * It attaches hsid once a session id is known, and stores any new hsid from the response so that
 * later sends reuse it. Failures while running the request are wrapped in a GloboIDException with
 * a connection-failure type.
 */
package com.selvoro.globoidsdk.eventtracker;

import android.os.Build;

import com.selvoro.globoidsdk.GloboIDSDK;
import com.selvoro.globoidsdk.exception.GloboIDException;
import com.selvoro.globoidsdk.http.GlbHttpClient;
import com.selvoro.globoidsdk.http.GlbHttpMethod;
import com.selvoro.globoidsdk.http.GlbHttpRequest;
import com.selvoro.globoidsdk.model.ErrorType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

class HorizonAPI {

    private String baseURL = "";
    /**
     * Stays empty until a response carries an hsid cookie. After that it is kept for every later
     * send on this instance.
     */
    private String horizonSessionID = "";

    HorizonAPI() {
    }

    HorizonAPI(String baseURL) {
        this.baseURL = baseURL;
    }

    void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    void send(TrackedUser user, List<Event> events)
            throws GloboIDException, UnsupportedEncodingException, JSONException {
        JSONArray payload = buildPayload(events);

        GlbHttpRequest.Builder request = new GlbHttpRequest.Builder()
                .setPath("/auth-session/stream")
                .setMethod(GlbHttpMethod.POST)
                .addHeader("User-Agent", getUserAgent())
                .setBody(payload);

        if (user.isLoggedUser()) {
            request.addCookie("GLBID", user.getId());
        } else {
            request.addCookie("glb_uid", user.getId());
        }

        // A blank or whitespace-only session id is not sent.
        if (!(horizonSessionID.trim().length() == 0)) {
            request.addCookie("hsid", horizonSessionID);
        }

        GlbHttpClient httpClient = new GlbHttpClient.Builder()
                .setBaseURL(baseURL)
                .setRequest(request.build())
                .build();

        try {
            String horizonSessionID = httpClient.run().extractCookieValue("hsid");
            // An empty value in the response keeps the previous session id instead of clearing it.
            if (!horizonSessionID.isEmpty()) {
                this.horizonSessionID = horizonSessionID;
            }
        } catch (Exception exception) {
            throw new GloboIDException("Error to connect to horizon API",
                                       ErrorType.ERROR_TYPE_CONNECTION_FAILED,
                                       exception);
        }
    }

    private JSONArray buildPayload(List<Event> events) throws JSONException {
        return buildPayload(events, Calendar.getInstance());
    }

    /**
     * Taking now as a parameter lets the sent-timestamp be fixed. Every event in a batch shares
     * it: with now at 1000 ms and an event created at 400 ms, sent-timestamp is 1000 and
     * event-timestamp is 400.
     */
    JSONArray buildPayload(List<Event> events, Calendar now) throws JSONException {
        final long nowInMilliseconds = now.getTimeInMillis();
        List<Map<String, Object>> attachments = new ArrayList<>();

        for (final Event e : events) {
            attachments.add(new HashMap<String, Object>() {{
                put("product", e.getProduct());
                put("object", e.getObject());
                put("operation", e.getOperation());
                put("sent-timestamp", nowInMilliseconds);
                // createdAt must be non-null. nextAvailableEvents only hands out events that have
                // a creation time.
                put("event-timestamp", e.getCreatedAt().getTimeInMillis());
                put("attributes", e.getAttributes());
            }});
        }

        return new JSONArray(attachments);
    }

    private String getUserAgent() throws UnsupportedEncodingException {
        return String.format("Mobile App: %s - Android version: %s - GloboIDSDK: %s - Device Model: %s",
                             GloboIDSDK.getAppID(),
                             Build.VERSION.RELEASE,
                             GloboIDSDK.VERSION,
                             Build.MODEL);
    }
}
