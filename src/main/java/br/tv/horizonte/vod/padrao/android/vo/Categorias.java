/*
 * Wraps the "resultados" array of categories. getCategorias returns a new empty list when the
 * array is absent, so callers can iterate without a null check.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class Categorias implements Serializable {

    private static final long serialVersionUID = -3254389564450063422L;

    private ArrayList<Categoria> resultados = null;

    public ArrayList<Categoria> getCategorias() {
        return resultados == null ? new ArrayList<Categoria>() : resultados;
    }

    public void setCategorias(ArrayList<Categoria> categorias) {
        this.resultados = categorias;
    }

}
