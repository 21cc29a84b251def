/*
 * Holds the program now on air as read from JSON, with getters only, and lets a caller compare two
 * fetched values field by field to tell whether the program changed.
 */
package br.tv.horizonte.combate.vod.android.api.entity;

/**
 * The channel's current simulcast program; field names follow the JSON keys.
 */
public class Simulcast {
    private int id_midia_live_play;
    private String title;
    private String title_cms;
    private String thumb_cms;

    public int getId_midia_live_play() {
        return id_midia_live_play;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_cms() {
        return title_cms;
    }

    public String getThumb_cms() {
        return thumb_cms;
    }

    /**
     * Same program: same live media and titles.
     */
    public boolean isSameAs(Simulcast other) {
        // A null other is never the same. The int id is compared by value and the three strings
        // with equal, so two null fields match: id 5 with title "A" and null thumb equals id 5
        // with title "A" and null thumb.
        return other != null && other.id_midia_live_play == id_midia_live_play
                && equal(title, other.title) && equal(title_cms, other.title_cms)
                && equal(thumb_cms, other.thumb_cms);
    }

    /**
     * Null-safe equality: two nulls are equal, and a null against a non-null string is not.
     */
    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
