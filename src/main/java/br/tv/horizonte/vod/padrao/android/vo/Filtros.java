/*
 * Wraps a single Filtro object read from the JSON key "filtros". getFiltros returns null when that
 * key is missing.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;

public class Filtros implements Serializable {

    private static final long serialVersionUID = -3525698641504903463L;

    private Filtro filtros = null;

    public Filtro getFiltros() {
        return filtros;
    }

    public void setFiltro(Filtro filtros) {
        this.filtros = filtros;
    }

}
