package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;

/**
 * Answer of the playback check: whether playing may go on, and why not.
 */
public class PlaybackCheck implements Serializable {

    private static final long serialVersionUID = -4569001337640181290L;

    /**
     * Unlike the other flags this is boxed, so unboxing throws if it ever holds null.
     */
    private Boolean autorizado = false;
    private String motivo = "";

    public Boolean getAutorizado() {
        return autorizado;
    }

    public String getMotivo() {
        return motivo;
    }
}
