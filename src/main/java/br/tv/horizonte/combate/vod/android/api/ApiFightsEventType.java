/*
 * Kinds of room update that ApiFights broadcasts to listeners.
 */
package br.tv.horizonte.combate.vod.android.api;

public enum ApiFightsEventType {
    LIVE, LAST, NEXT
}
