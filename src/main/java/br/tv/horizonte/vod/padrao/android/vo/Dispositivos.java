/*
 * Wraps the "resultados" array of Dispositivo entries. Unlike the other wrappers, its getter
 * returns null when the array is absent, so callers must check.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class Dispositivos implements Serializable {

    private static final long serialVersionUID = 927483672165105875L;

    private ArrayList<Dispositivo> resultados = null;

    public ArrayList<Dispositivo> getResultados() {
        return resultados;
    }

    public void setResultados(ArrayList<Dispositivo> resultados) {
        this.resultados = resultados;
    }
}
