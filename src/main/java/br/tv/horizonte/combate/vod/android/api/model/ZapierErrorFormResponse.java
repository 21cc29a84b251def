package br.tv.horizonte.combate.vod.android.api.model;

/**
 * Answer of the form hook; only the status code is read by the caller.
 */
public class ZapierErrorFormResponse {
    /**
     * The text of the reply's status key, or null when the key is absent.
     */
    public String status;
}
