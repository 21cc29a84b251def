package br.tv.horizonte.vod.padrao.android.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The open channel now on air: the programme, its time slot ("HH:MM-HH:MM") and the id of its
 * live media.
 */
public class Sinal implements Serializable {

    private static final long serialVersionUID = 3300986306640964519L;

    private String programa = "";
    /**
     * It is one string such as "20:00-21:30"; split it at '-' to get the start and the end.
     */
    private String horario = "";
    @SerializedName("id_midia")
    private String idMidia = "";

    public String getPrograma() {
        return programa;
    }

    public String getHorario() {
        return horario;
    }

    public String getIdMidia() {
        return idMidia;
    }
}
