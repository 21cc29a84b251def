package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;

/**
 * How much of a media the user has watched: resultado is a percentage (0-100, fractions
 * allowed), data the last time ("yyyy-MM-dd HH:mm:ss").
 */
public class Progress implements Serializable {

    private static final long serialVersionUID = -1104279377409311286L;

    private boolean sucesso = false;
    /**
     * This is a double because the percentage may be fractional, e.g. 37.5. It is 0 by default.
     */
    private double resultado = 0;
    private String data = "";

    public boolean getSucesso() {
        return sucesso;
    }

    public double getResultado() {
        return resultado;
    }

    public void setResultado(double resultado) {
        this.resultado = resultado;
    }

    public String getData() {
        return data;
    }
}
