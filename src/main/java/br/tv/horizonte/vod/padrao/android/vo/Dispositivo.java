package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;

/**
 * A device of the user. When excluir is false it cannot be removed before data_exclusao
 * ("yyyy-MM-dd'T'HH:mm:ss").
 */
public class Dispositivo implements Serializable {

    private static final long serialVersionUID = 6626937127043394917L;

    private String nome = "";
    private boolean excluir = false;
    /**
     * Parse it with the pattern in the class comment. It stays empty when the JSON lacks it.
     */
    private String data_exclusao = "";
    private String uuid = "";

    public String getNome() {
        return nome;
    }

    public boolean getExcluir() {
        return excluir;
    }

    public String getData_exclusao() {
        return data_exclusao;
    }

    public String getUuid() {
        return uuid;
    }
}
