/*
 * Immutable holder that pairs a Facebook access token and app id with a service id; it only stores
 * and returns them.
 */
package com.selvoro.globoidsdk.model;

public class FacebookId {

    private final String accessToken;
    private final String appId;
    private final String serviceId;

    public FacebookId(String accessToken, String appId, String serviceId) {

        this.accessToken = accessToken;
        this.appId = appId;
        this.serviceId = serviceId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAppId() {
        return appId;
    }

    public String getServiceId() {
        return serviceId;
    }
}
