/*
 * Static checks used before talking to the server: network reachability, whether a Facebook access
 * token exists, null arguments, registration name, email and password format, and version
 * ordering. The name and password patterns are compiled once into static fields shared by every
 * call, while the email pattern is compiled on each call; no method keeps any other state.
 */
package com.selvoro.globoidsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.facebook.AccessToken;
import com.selvoro.globoidsdk.model.Version;

import java.util.regex.Pattern;

/**
 * Utility class used to validate some data to the server.
 *
 */
public final class Validate {

    /**
     * Passwords must be shorter than this: a length equal to it is already rejected, so accepted
     * lengths run from 8 through 14.
     */
    public static final int PASSWORD_MAX_SIZE = 15;
    private static final int PASSWORD_MIN_SIZE = 8;
    private static final String AT_LEAST_2_NONSPECIAL_CHARS = "[A-Za-z\u00c1\u00c9\u00cd\u00d3\u00da\u00e1\u00e9\u00ed\u00f3\u00fa\u00c0\u00c8\u00cc\u00d2\u00d9\u00e0\u00e8\u00ec\u00f2\u00f9\u00c2\u00ca\u00ce\u00d4\u00db\u00e2\u00ea\u00ee\u00f4\u00fb\u00c4\u00cb\u00cf\u00d6\u00dc\u00e4\u00eb\u00ef\u00f6\u00fc\u00c3\u00d5\u00e3\u00f5\u00d1\u00f1\u00ff\u00dd\u00fd\u00e7\u00c7?\\-']{2,}";
    private static final String ONLY_NONSPECIAL_CHARS = "[A-Za-z\u00c1\u00c9\u00cd\u00d3\u00da\u00e1\u00e9\u00ed\u00f3\u00fa\u00c0\u00c8\u00cc\u00d2\u00d9\u00e0\u00e8\u00ec\u00f2\u00f9\u00c2\u00ca\u00ce\u00d4\u00db\u00e2\u00ea\u00ee\u00f4\u00fb\u00c4\u00cb\u00cf\u00d6\u00dc\u00e4\u00eb\u00ef\u00f6\u00fc\u00c3\u00d5\u00e3\u00f5\u00d1\u00f1\u00ff\u00dd\u00fd\u00e7\u00c7? \\-']*";
    /**
     * Optional leading whitespace, a run of two or more allowed characters, exactly one whitespace
     * character, another run of two or more, then any mix of allowed characters and spaces; for
     * example "Ana Li" matches, while "A Li" and a single word fail.
     */
    private static final String NAME_PATTERN =
            "^\\s*" + AT_LEAST_2_NONSPECIAL_CHARS +
            "\\s" + AT_LEAST_2_NONSPECIAL_CHARS +
            ONLY_NONSPECIAL_CHARS + "$";
    /**
     * Used with matches(), so the whole string must fit; the word boundaries need a word character
     * at both ends, so "a@b" passes and "a@b." fails.
     */
    private static final String EMAIL_PATTERN = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\b";
    private static final String PASSWORD_PATTERN = "^[A-Za-z0-9\\s!\"#$%&‘()*+,,-_./:;<=>?@|\\\\{}\\[\\]]+";
    private static final Pattern namePattern = Pattern.compile(NAME_PATTERN);
    private static final Pattern passwordPattern = Pattern.compile(PASSWORD_PATTERN);

    /**
     * Checks for internet connection
     * @return true if there is active internet connection. False otherwise.
     */
    public static boolean hasInternetConnection(@NonNull Context context) {
        // Both a missing connectivity service and the lack of an active network give false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isLoggedInFacebook() {
        // Only the presence of a current token is checked.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    public static void assertNotNull(Object argument, String argName) {
        if (argument == null)
            throw new NullPointerException("Argument '" + argName + "' cannot be null");
    }

    public static boolean nameIsValidForRegistration(String name) {
        return name != null && namePattern.matcher(name).matches();
    }

    public static boolean emailIsValidForRegistration(String email) {
        Pattern emailPattern = Pattern.compile(EMAIL_PATTERN);
        return emailPattern.matcher(email).matches();
    }

    public enum PasswordError {INVALID_FORMAT, LESS_THAN_MIN_SIZE, GREATER_THAN_MAX_SIZE, EMPTY_PASSWORD};
    /**
     * Checks run in the order empty, too short, too long, then characters, so only the first
     * failure is reported, and null means every check passed. For example, a 10-character password
     * reaches the pattern, which needs each of its characters to be in the pattern's class.
     */
    public static PasswordError passwordFormat(String password) {
        if(password == null || password.length() == 0){
            return PasswordError.EMPTY_PASSWORD;
        }

        if(password.length() < PASSWORD_MIN_SIZE){
            return PasswordError.LESS_THAN_MIN_SIZE;
        }

        if(password.length() >= PASSWORD_MAX_SIZE){
            return PasswordError.GREATER_THAN_MAX_SIZE;
        }

        if(!passwordPattern.matcher(password).matches()){
            return PasswordError.INVALID_FORMAT;
        }

        return null;
    }

    public static boolean versionAIsGreaterThanB(String versionA, String versionB) throws Version.InvalidVersionFormatException {

        // Both strings are parsed before comparing and nothing is caught here, so a parse failure
        // reaches the caller.
        return Version.parseVersion(versionA).isGreatherThan(Version.parseVersion(versionB));
    }
}
