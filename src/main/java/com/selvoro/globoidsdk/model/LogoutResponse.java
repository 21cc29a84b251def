package com.selvoro.globoidsdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Logout reply: the external services' logout URLs ("logoutURLs") and the HTTP status.
 */
public class LogoutResponse {

    /**
     * The list is final and created empty, so getUrlsServices never returns null. It returns this
     * list itself, not a copy.
     */
    private final List<String> urlsServices = new ArrayList<>();
    private int statusCode;

    public void addUrlServices(String url) {
        urlsServices.add(url);
    }

    public List<String> getUrlsServices() {
        return urlsServices;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
