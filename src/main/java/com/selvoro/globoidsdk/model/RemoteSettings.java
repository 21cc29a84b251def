/*
 * Serializable settings made of a minimum Version and two feature flags, horizon and Google.
 */
package com.selvoro.globoidsdk.model;

import java.io.Serializable;

public class RemoteSettings implements Serializable {

    /**
     * Shared default instance: Version.zero as minimum, horizon enabled, Google disabled.
     */
    public static final RemoteSettings empty = new RemoteSettings(Version.zero, true, false);

    private final boolean horizonEnabled;
    private final boolean googleEnabled;
    /**
     * Serializing these settings requires the Version value to be serializable as well.
     */
    private final Version minimumVersion;

    public RemoteSettings(Version minimumVersion, boolean horizonEnabled, boolean googleEnabled) {
        this.minimumVersion = minimumVersion;
        this.horizonEnabled = horizonEnabled;
        this.googleEnabled = googleEnabled;
    }

    public Version minimumVersion() {
        return minimumVersion;
    }

    public boolean isHorizonEnabled() {
        return horizonEnabled;
    }

    public boolean isGoogleEnabled() {
        return googleEnabled;
    }
}
