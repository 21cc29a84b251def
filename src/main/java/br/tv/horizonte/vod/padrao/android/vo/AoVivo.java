/*
 * Holds a deserialized live-content response with two lists: scheduled Evento entries and live
 * EventoAoVivo entries. Both are inner classes carrying a media list, name, date, media id and
 * url. hasAoVivo decides whether live content is present. Gson field names match the JSON keys,
 * except the media id, which is read from a different key in each entry type.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AoVivo implements Serializable {

	private static final long serialVersionUID = 1527248667204952780L;
	
	/**
	 * Both lists stay null when the response omits them, and their getters then return null.
	 */
	private ArrayList<Evento> agendados = null;
    private ArrayList<EventoAoVivo> aovivo = null;

    public ArrayList<Evento> getAgendados() {
        return agendados;
    }

    public void setAgendados(ArrayList<Evento> agendados) {
        this.agendados = agendados;
    }

    public ArrayList<EventoAoVivo> getAovivo() {
        return aovivo;
    }

    public void setAovivo(ArrayList<EventoAoVivo> aovivo) {
        this.aovivo = aovivo;
    }
    
    /**
     * Returns true when aovivo has at least one element and the first one is non-null.
     * EventoAoVivo.getMidias never returns null, so an entry without media still counts. A null or
     * empty list gives false, and any exception is printed and also yields false.
     */
    public boolean hasAoVivo() {
    	boolean hasAoVivo = false;
    	
		if (aovivo != null) {
			try {
				if ( aovivo.size() > 0 && aovivo.get(0) != null && aovivo.get(0).getMidias() != null) {
					hasAoVivo = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return hasAoVivo;
	}

    public class EventoAoVivo implements Serializable{

		private static final long serialVersionUID = 101415899507919787L;
		
		private ArrayList<Midia> midias = null;
        private String data = null;
        private String nome = null;

        /**
         * Read from the "id_midia" key, whereas Evento reads its id from "id".
         */
        @SerializedName("id_midia")
        private String idMidia = null;

        public ArrayList<Midia> getMidias() {
            // Returns a fresh empty list when midias is null. That list is not stored, so items
            // added to it are lost; use setMidias to keep them.
            return midias == null ? new ArrayList<Midia>() : midias;
        }

        public void setMidias(ArrayList<Midia> midias) {
            this.midias = midias;
        }

        public String getNome() { return nome; }

        public void setNome(String nome) { this.nome = nome; }

        public String getIdMidia() { return idMidia; }

        public void setIdMidia(String idMidia) { this.idMidia = idMidia; }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
        
        private String url = null;
        public String getUrl() { return url; }
        public void setUrl(String frame) { this.url = frame; }
    }

    public class Evento implements Serializable {

		private static final long serialVersionUID = 7042733204284737402L;
		
		private ArrayList<Midia> midias = null;
        private String data = null;
        private String nome = null;

        /**
         * Read from the JSON key "id", unlike EventoAoVivo, which uses "id_midia".
         */
        @SerializedName("id")
        private String idMidia = null;

        public ArrayList<Midia> getMidias() {
            // Same null handling as EventoAoVivo: the empty list returned here is not kept.
            return midias == null ? new ArrayList<Midia>() : midias;
        }

        public void setMidias(ArrayList<Midia> midias) {
            this.midias = midias;
        }

        public String getNome() { return nome; }

        public void setNome(String nome) { this.nome = nome; }

        public String getIdMidia() { return idMidia; }

        public void setIdMidia(String idMidia) { this.idMidia = idMidia; }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
        
        private String url = null;
        public String getUrl() { return url; }
        public void setUrl(String frame) { this.url = frame; }
    }
}
