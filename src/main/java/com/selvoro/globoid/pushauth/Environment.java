/*
 * Lists the push-auth backends a token request can target, each with a base URL; the chosen
 * constant builds request URLs and reports itself as its name plus its URL.
 */
package com.selvoro.globoid.pushauth;

import java.net.MalformedURLException;
import java.net.URL;

enum Environment {
    MOCK("http://localhost:7777"),
    PROD("https://push-auth.example"),
    QA("http://push-auth-qa.example");

    private final String url;

    Environment(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return name() + ":" + url;
    }

    /**
     * Appends each part verbatim with no separator, so callers must supply the leading slash.
     */
    public URL getURL(String... parts) throws MalformedURLException{
        StringBuilder builder = new StringBuilder(url);

        for(String part : parts){
            builder.append(part);
        }

        return new URL(builder.toString());
    }
}
