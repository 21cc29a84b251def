/*
 * Mirrors the d, i and e signatures of android.util.Log; the bodies are empty, so calls print
 * nothing.
 */
package br.tv.horizonte.combate.vod.android.utils;

public class Log {

    private static final String PREFIX = "combatedebug.";

    public static void d(String tag, String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void e(String tag, String message) {
    }
}
