/* Stand-in for Google IMA SDK v3 (com.google.ads.interactivemedia.v3.api): the SDK's settings. */
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {

    private String language;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
