/*
 * Versions are built only through parseVersion or the zero constant, and the parts array is never
 * changed afterwards. Comparison answers only "strictly greater", so equal versions give false.
 */
package com.selvoro.globoidsdk.model;

import java.io.Serializable;

/**
 * Dotted numeric version such as "1.8.1", compared part by part (missing parts count as 0).
 * Serializable because RemoteSettings, which holds the minimum version, is cached by serialization.
 */
public class Version implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final Version zero = new Version(new int[]{0, 0, 0});

    private final int[] parts;

    private Version(int[] parts) {
        this.parts = parts;
    }

    public static Version parseVersion(String version) throws InvalidVersionFormatException {
        // trim allows surrounding spaces, while "1..2", "1." or "v1" fail the pattern and are
        // rejected here.
        if (version == null || !version.trim().matches("\\d+(\\.\\d+)*")) {
            throw new InvalidVersionFormatException("Invalid version: " + version);
        }
        String[] split = version.trim().split("\\.");
        int[] parts = new int[split.length];
        try {
            for (int i = 0; i < split.length; i++) {
                // A digit group that passed the pattern can still exceed int, e.g. "99999999999".
                // parseInt then fails, and this is reported as the same format error.
                parts[i] = Integer.parseInt(split[i]);
            }
        } catch (NumberFormatException e) {
            throw new InvalidVersionFormatException("Invalid version: " + version);
        }
        return new Version(parts);
    }

    public boolean isGreatherThan(Version other) {
        // E.g. "1.8.1" against "1.8": length 3, and the third parts are 1 against a padded 0, so
        // true. "1.8.0" against "1.8" finds no difference and gives false.
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine > theirs;
            }
        }
        return false;
    }

    public boolean isGreatherThan(String other) throws InvalidVersionFormatException {
        // An unparsable other throws instead of counting as lower.
        return isGreatherThan(parseVersion(other));
    }

    public static class InvalidVersionFormatException extends Exception {
        public InvalidVersionFormatException(String message) {
            super(message);
        }
    }
}
