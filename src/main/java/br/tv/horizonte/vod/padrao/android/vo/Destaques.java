/*
 * Wraps the "resultados" array of highlights. getDestaques returns a new empty list when the array
 * is absent.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class Destaques implements Serializable {

    private static final long serialVersionUID = -3254389564450063422L;

    private ArrayList<Destaque> resultados = null;

    public ArrayList<Destaque> getDestaques() {
        return resultados == null ? new ArrayList<Destaque>() : resultados;
    }

    public void setDestaques(ArrayList<Destaque> destaques) {
        this.resultados = destaques;
    }

}
