/*
 * Wraps a resultados list of ProgressMidia entries and nothing else.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class ProgressMidias implements Serializable {

    private static final long serialVersionUID = 3397624855800812491L;

	private ArrayList<ProgressMidia> resultados = null;

    /**
     * Unlike Midias and Pessoas, this returns null when no list was set. The matching setter is
     * named setResultados.
     */
    public ArrayList<ProgressMidia> getProgressMidias() {
        return this.resultados;
    }

    public void setResultados(ArrayList<ProgressMidia> progressMidias) {
        this.resultados = progressMidias;
    }
    
}
