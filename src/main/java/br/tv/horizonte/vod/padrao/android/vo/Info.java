/*
 * Holds general info: a media id read from "id_midia", a date string and a nested Urls object with
 * five page addresses. The Urls fields are package-private and named exactly like their snake_case
 * JSON keys, so they need no SerializedName, and each defaults to "". The urls reference itself
 * has no default.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Info implements Serializable {

    private static final long serialVersionUID = -4085150836739907382L;

    @SerializedName("id_midia")
    private String idMidia = null;
    private String data = "";

    /**
     * Has no initializer, so it is null when the response lacks "urls". Check it before calling
     * its getters.
     */
    private Urls urls;

    public String getIdMidia() {
        return idMidia;
    }

    public void setIdMidia(String idMidia) {
        this.idMidia = idMidia;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Urls getUrls() {
        return urls;
    }

    public void setUrls(Urls urls) {
        this.urls = urls;
    }

    /**
     * Each field name doubles as its JSON key. Renaming a field breaks deserialization unless a
     * matching SerializedName is added.
     */
    public class Urls implements Serializable {

        private static final long serialVersionUID = 1L;

        String home = "";
        String conheca_o_produto = "";
        String perguntas_e_respostas = "";
        String como_assistir = "";
        String como_assinar = "";

        public String getHome() {
            return home;
        }

        public void setHome(String home) {
            this.home = home;
        }

        public String getPerguntas_e_respostas() {
            return perguntas_e_respostas;
        }

        public void setPerguntas_e_respostas(String perguntas_e_respostas) {
            this.perguntas_e_respostas = perguntas_e_respostas;
        }

        public String getComo_assistir() {
            return como_assistir;
        }

        public void setComo_assistir(String como_assistir) {
            this.como_assistir = como_assistir;
        }

        public String getComo_assinar() {
            return como_assinar;
        }

        public void setComo_assinar(String como_assinar) {
            this.como_assinar = como_assinar;
        }

        public String getConheca_o_produto() {
            return conheca_o_produto;
        }

        public void setConheca_o_produto(String conheca_o_produto) {
            this.conheca_o_produto = conheca_o_produto;
        }
    }
}
