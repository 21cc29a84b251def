package br.tv.horizonte.combate.vod.android.api.entity;

/**
 * Body of the public IP lookup: {"ip": "..."}.
 */
public class IpResponse {
    /**
     * Left null when the body has no "ip" key.
     */
    public String ip;
}
