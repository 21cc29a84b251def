package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;

/**
 * The API's access pair, sent as "token" and "user" with every call.
 */
public class TokenUser implements Serializable {

    private static final long serialVersionUID = -6107046302981373356L;

    /**
     * Both are empty by default, so an instance not filled from an answer sends empty values.
     */
    private String token = "";
    private String user = "";

    public String getToken() {
        return token;
    }

    public String getUser() {
        return user;
    }
}
