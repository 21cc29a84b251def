package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;

/**
 * Outcome of a call that returns no data. The token check answers with "success"; the other API
 * calls with "sucesso", and the favourite check adds "resultado" (the media is a favourite). All
 * default to false, so a fresh instance reads as a failure.
 */
public class ApiSuccessCheck implements Serializable {

    private static final long serialVersionUID = 4113825011637012418L;

    private boolean success = false;
    private boolean sucesso = false;
    private boolean resultado = false;

    /**
     * Only the token check fills this. It stays false for the other calls, so read getSucesso for
     * those.
     */
    public boolean getSuccess() {
        return success;
    }

    public boolean getSucesso() {
        return sucesso;
    }

    /**
     * This only means something for the favourite check and is false for every other call.
     */
    public boolean getResultado() {
        return resultado;
    }

    public void setResultado(boolean resultado) {
        this.resultado = resultado;
    }
}
