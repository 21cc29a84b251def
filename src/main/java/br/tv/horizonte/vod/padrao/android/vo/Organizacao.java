/*
 * Holds four values that are set together by the single constructor and can be changed through
 * setters, and toString lists all four.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape, and any
 * change to its fields or methods alters it.
 */
public class Organizacao implements Serializable {
    private String titulo_original;
    private String titulo;
    private String semantica_uri;
    private boolean tem_aovivo;

    /**
     * This is the only constructor, so the class has no no-argument constructor.
     */
    public Organizacao(String titulo_original, String titulo, String semantica_uri, boolean tem_aovivo) {
        this.titulo_original = titulo_original;
        this.titulo = titulo;
        this.semantica_uri = semantica_uri;
        this.tem_aovivo = tem_aovivo;
    }

    public String getTitulo_original() {
        return titulo_original;
    }

    public void setTitulo_original(String titulo_original) {
        this.titulo_original = titulo_original;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getSemantica_uri() {
        return semantica_uri;
    }

    public void setSemantica_uri(String semantica_uri) {
        this.semantica_uri = semantica_uri;
    }

    public boolean isTem_aovivo() {
        return tem_aovivo;
    }

    public void setTem_aovivo(boolean tem_aovivo) {
        this.tem_aovivo = tem_aovivo;
    }

    @Override
    public String toString() {
        // Example: new Organizacao("A", "B", "u", true) prints Organizacao{titulo_original='A',
        // titulo='B', semantica_uri='u', tem_aovivo=true}. Null strings print as null.
        return "Organizacao{" +
                "titulo_original='" + titulo_original + '\'' +
                ", titulo='" + titulo + '\'' +
                ", semantica_uri='" + semantica_uri + '\'' +
                ", tem_aovivo=" + tem_aovivo +
                '}';
    }
}
