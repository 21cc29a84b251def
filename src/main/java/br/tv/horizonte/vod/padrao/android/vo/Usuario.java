/*
 * Session state with two writers. login sets id, token, authoriser, username and success together,
 * and logout clears only success, id and token. The ueid, peid, expiry and operator fields have
 * getters only, so they come from deserialization and neither method changes them.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The logged user: the login answer, or the session restored from the stored preferences.
 * Long.MIN_VALUE in vodUser means no user id. The expiry is in epoch milliseconds.
 */
public class Usuario implements Serializable {

    private static final long serialVersionUID = 2719040569624722811L;

    private boolean success = false;
    @SerializedName("usuario_id")
    private long vodUser = Long.MIN_VALUE;
    @SerializedName("token")
    private String vodToken = null;
    @SerializedName("autorizador")
    private String vodAutorizador = null;
    @SerializedName("username")
    private String vodUsername = null;
    @SerializedName("ueid")
    private String vodUeid = null;
    @SerializedName("peid")
    private String vodPeid = null;
    /**
     * Stays 0 when absent, which any current time in epoch milliseconds already exceeds.
     */
    private long expiracao = 0L;
    private String operadora = null;
    @SerializedName("operadora_nome")
    private String operadoraNome = null;

    /**
     * Sets the four values and success at once. ueid, peid, expiry and operator keep their old
     * values, so a reused instance may still carry them from an earlier session.
     */
    public void login(long vodUser, String vodToken, String vodAutorizador, String vodUsername) {
        this.vodUser = vodUser;
        this.vodToken = vodToken;
        this.vodAutorizador = vodAutorizador;
        this.vodUsername = vodUsername;
        this.success = true;
    }

    /**
     * Ends the session; the authoriser and username stay, for the next login.
     */
    public void logout() {
        this.success = false;
        this.vodUser = Long.MIN_VALUE;
        this.vodToken = null;
    }

    public boolean getSuccess() {
        return success;
    }

    public long getVodUser() {
        return vodUser;
    }

    public String getVodToken() {
        return vodToken;
    }

    public String getVodAutorizador() {
        return vodAutorizador;
    }

    /**
     * With setVodUsername, this lets both values be changed without a login, and they are kept
     * across logout.
     */
    public void setVodAutorizador(String vodAutorizador) {
        this.vodAutorizador = vodAutorizador;
    }

    public String getVodUsername() {
        return vodUsername;
    }

    public void setVodUsername(String vodUsername) {
        this.vodUsername = vodUsername;
    }

    public String getVodUeid() {
        return vodUeid;
    }

    public String getVodPeid() {
        return vodPeid;
    }

    public long getExpiracao() {
        return expiracao;
    }

    public String getOperadora() {
        return operadora;
    }

    public String getOperadoraNome() {
        return operadoraNome;
    }
}
