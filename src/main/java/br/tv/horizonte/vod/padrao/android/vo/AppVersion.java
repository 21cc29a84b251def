/*
 * Holds an app version string, an update level and a message, all set together by the constructor.
 * The three constants are the level texts that nivel can be matched against. They contain accented
 * characters, so matching needs that exact text.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;

public class AppVersion implements Serializable {
	
	public static final String ATUALIZACAO_CRITICA = "crítica";
	public static final String ATUALIZACAO_MEDIA = "média";
	public static final String ATUALIZACAO_SIMPLES = "simples";

	private static final long serialVersionUID = 5090172826570730119L;
	
	public AppVersion(String versao, String nivel, String mensagem) {
		super();
		this.versao = versao;
		this.nivel = nivel;
		this.mensagem = mensagem;
	}

	private String versao;
	private String nivel;
	private String mensagem;
	
	public String getVersao() {
		return versao;
	}
	
	public void setVersao(String versao) {
		this.versao = versao;
	}
	
	public String getNivel() {
		return nivel;
	}
	
	public void setNivel(String nivel) {
		this.nivel = nivel;
	}
	
	public String getMensagem() {
		return mensagem;
	}
	
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	
}
