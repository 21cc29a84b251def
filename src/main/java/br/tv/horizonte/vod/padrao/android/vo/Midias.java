/*
 * Wraps one page of Midia results with its Paginacao count. When the result list is missing, it
 * hands callers an empty list instead of null.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class Midias implements Serializable {

    private static final long serialVersionUID = -3254389564450063422L;

    private ArrayList<Midia> resultados = null;
    private Paginacao paginacao = null;

    /**
     * A null resultados yields a fresh empty list on each call, so anything added to that list is
     * lost. Otherwise the stored list is returned by reference.
     */
    public ArrayList<Midia> getMidias() {
        return (this.resultados == null)? new ArrayList<Midia>() : this.resultados;
    }

    public void setMidias(ArrayList<Midia> midias) {
        this.resultados = midias;
    }
    
    public Paginacao getPaginacao() {
		return paginacao;
	}

	public void setPaginacao(Paginacao paginacao) {
		this.paginacao = paginacao;
	}

	public class Paginacao implements Serializable {

		private static final long serialVersionUID = -2828294017308761250L;
		public int registros = 0;
        
		public int getRegistros() {
			return registros;
		}

		public void setRegistros(int registros) {
			this.registros = registros;
		}

    }

}
