package br.tv.horizonte.combate.vod.android.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the legacy AVC version check: up to date or not, the update level and its message, or
 * an error text.
 */
public class AVCModel {
    /**
     * Fields map by these SerializedName strings. Renaming a field is harmless, but each string
     * must match the server's key.
     */
    @SerializedName("atualizado")
    private boolean updated;
    /**
     * A missing level reads as 0, and a missing updated reads as false.
     */
    @SerializedName("level")
    private int level;
    @SerializedName("mensagem")
    private String message;
    @SerializedName("erro")
    private String error;

    public boolean isUpdated() {
        return updated;
    }

    public int getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }
}
