/*
 * Holds one deserialized highlight entry: title, description, three image urls (default, mobile
 * and blurred), an optional Midia and a number. Strings default to "" so missing keys read as
 * empty. midia may be null, and numero starts at Long.MIN_VALUE to mean unset.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Destaque implements Serializable {

    private static final long serialVersionUID = 3197206795130272286L;

    private String titulo = "";
    private String descricao = "";
    private String imagem = "";
    /**
     * The field name is used as the JSON key directly, unlike imagemBlur, which is mapped from
     * "imagem_blur".
     */
    private String imagem_mobile = "";
    private Midia midia = null;
    /**
     * Boxed Long, so a JSON null sets it to null. getNumero can therefore return null as well as
     * the sentinel.
     */
    private Long numero = Long.MIN_VALUE;

    @SerializedName("imagem_blur")
    private String imagemBlur = "";

    public String getImagemBlur() {
        return imagemBlur;
    }

    public void setImagemBlur(String imagemBlur) {
        this.imagemBlur = imagemBlur;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public Midia getMidia() {
        return midia;
    }

    public void setMidia(Midia midia) {
        this.midia = midia;
    }

    public Long getNumero() {
        return numero;
    }

    public void setNumero(Long numero) {
        this.numero = numero;
    }

    public String getImagem_mobile() {
        return imagem_mobile;
    }

    public void setImagem_mobile(String imagem_mobile) {
        this.imagem_mobile = imagem_mobile;
    }
}
