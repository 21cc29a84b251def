/*
 * Wraps one page of Pessoa results with its own Paginacao count, and returns an empty list instead
 * of null when no results were set.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class Pessoas implements Serializable {

    private static final long serialVersionUID = 3798354108098947732L;
    
    private ArrayList<Pessoa> resultados = null;
    private Paginacao paginacao = null;

    /**
     * A null resultados gives a new empty list on each call, so additions to it are not kept.
     * Otherwise the stored list is returned by reference.
     */
    public ArrayList<Pessoa> getPessoas() {
        return (this.resultados == null)? new ArrayList<Pessoa>() : this.resultados;
    }

    public void setPessoas(ArrayList<Pessoa> pessoas) {
        this.resultados = pessoas;
    }
    
    public Paginacao getPaginacao() {
		return paginacao;
	}

	public void setPaginacao(Paginacao paginacao) {
		this.paginacao = paginacao;
	}

	public class Paginacao implements Serializable {

		private static final long serialVersionUID = -7939421727460605773L;
		public int registros = 0;
        
		public int getRegistros() {
			return registros;
		}

		public void setRegistros(int registros) {
			this.registros = registros;
		}

    }
    
 }
