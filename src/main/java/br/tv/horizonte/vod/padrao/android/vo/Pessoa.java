package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;

/**
 * A person (cast, chef, fighter...) with the number of media they appear in; key selects their
 * media ("&pessoa_key=").
 */
public class Pessoa implements Serializable {

    private static final long serialVersionUID = 8458046791924916531L;

    private String foto = "";
    private String nome = "";
    private int midias = 0;
    private String slug = "";
    /**
     * The value goes after "&pessoa_key=" in a media query. midias is a count, not a list.
     */
    private String key = "";

    public String getFoto() {
        return foto;
    }

    public String getNome() {
        return nome;
    }

    public int getMidias() {
        return midias;
    }

    public String getSlug() {
        return slug;
    }

    public String getKey() {
        return key;
    }
}
