/*
 * Holds one deserialized category record: counts, id, titles in several forms, image, slug,
 * description and a list of child themes. Strings start as "" and the list starts empty, so a key
 * missing from the JSON leaves these defaults instead of null. Numeric fields start at MIN_VALUE
 * sentinels. Snake_case JSON keys are mapped to camelCase fields with SerializedName.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Categoria implements Serializable {

    private static final long serialVersionUID = 7208329462371125942L;

    /**
     * Integer.MIN_VALUE means no value was received. Test for it before using filhos or midias as
     * a count, because 0 is a real value.
     */
    private int filhos = Integer.MIN_VALUE;
    private String imagem = "";
    private int midias = Integer.MIN_VALUE;
    /**
     * Long.MIN_VALUE likewise marks an id that was not received.
     */
    private long id = Long.MIN_VALUE;
    private String modelo = "";
    private String key = "";
    private String titulo = "";
    private String data = "";
    private String slug = "";
    private String descricao = "";

    @SerializedName("titulo_original")
    private String tituloOriginal = "";

    private String letra = "";

    @SerializedName("titulo_secundario")
    private String tituloSecundario = "";

    /**
     * Starts as an empty list, but an explicit JSON null or setTemasFilhos(null) replaces it, so
     * the getter can return null.
     */
    @SerializedName("temas_filhos")
    private ArrayList<String> temasFilhos = new ArrayList<String>();

    @SerializedName("titulo_portugues")
    private String tituloPortugues = "";


    public int getFilhos() {
        return filhos;
    }

    public void setFilhos(int filhos) {
        this.filhos = filhos;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public int getMidias() {
        return midias;
    }

    public void setMidias(int midias) {
        this.midias = midias;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getTituloOriginal() {
        return tituloOriginal;
    }

    public void setTituloOriginal(String tituloOriginal) {
        this.tituloOriginal = tituloOriginal;
    }

    public String getLetra() {
        return letra;
    }

    public void setLetra(String letra) {
        this.letra = letra;
    }

    public String getTituloSecundario() {
        return tituloSecundario;
    }

    public void setTituloSecundario(String tituloSecundario) {
        this.tituloSecundario = tituloSecundario;
    }

    /**
     * Returns the held list itself, so changes made by the caller change this category.
     */
    public ArrayList<String> getTemasFilhos() {
        return temasFilhos;
    }

    public void setTemasFilhos(ArrayList<String> temasFilhos) {
        this.temasFilhos = temasFilhos;
    }

    public String getTituloPortugues() {
        return tituloPortugues;
    }

    public void setTituloPortugues(String tituloPortugues) {
        this.tituloPortugues = tituloPortugues;
    }
}
