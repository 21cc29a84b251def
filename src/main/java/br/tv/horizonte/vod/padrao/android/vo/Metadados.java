/*
 * A data holder filled from the API's JSON, where Gson's SerializedName maps the snake_case keys
 * to camelCase fields. The outer getters return the stored lists themselves, so a caller's changes
 * to them change this object. Only the item getters of Tema, Ingredientes and ModoPreparo replace
 * a null list, and they do so with a fresh list that is not stored. Every nested type is a
 * non-static inner class, so an instance can only be created from an outer Metadados.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Descriptive data of a media; which parts are filled depends on its nature: episode (programa,
 * programaCompleto, temporada, numero), film (data, paises, elenco, creditos, temas, sinopse),
 * fight (evento, organizacao, lutadores, vencedor, empate, categoria, disputaCinturao,
 * resultadoLuta) or recipe (tempoPreparo, porcao, dificuldade, ingredientes, modoPreparo).
 * Integer.MIN_VALUE in temporada and numero means absent. Objects and lists stay null when the
 * JSON lacks them.
 */
public class Metadados implements Serializable {

    private static final long serialVersionUID = -3081462939736287361L;

    /**
     * The fight objects and the fighters list stay null when absent, unlike the fight strings
     * below.
     */
    private Evento evento = null;
    private Organizacao organizacao = null;
    private ArrayList<Lutador> lutadores = null;
    /**
     * Strings default to empty, so a missing key can be tested with isEmpty() alone. A key sent
     * explicitly as null still gives null.
     */
    private String vencedor = "";
    private boolean empate = false;
    private String categoria = "";
    /**
     * The annotation, not the field name, decides the JSON key, so the field can be renamed while
     * the annotation stays.
     */
    @SerializedName("disputa_cinturao")
    private String disputaCinturao = "";
    @SerializedName("resultado_luta")
    private String resultadoLuta = "";
    private String programa = "";
    @SerializedName("programa_completo")
    private ProgramaCompleto programaCompleto = null;
    /**
     * MIN_VALUE and not 0 keeps a real season or episode 0 apart from a missing one. A check for
     * absence must compare with Integer.MIN_VALUE.
     */
    private int temporada = Integer.MIN_VALUE;
    private int numero = Integer.MIN_VALUE;
    private String data = "";
    private ArrayList<String> paises = null;
    private ArrayList<Profissional> elenco = null;
    private ArrayList<FichaTecnica> creditos = null;
    private ArrayList<Tema> temas = null;
    private String sinopse = "";
    @SerializedName("tempo_preparo")
    private String tempoPreparo = "";
    private String porcao = "";
    private String dificuldade = "";
    private ArrayList<Ingredientes> ingredientes = null;
    @SerializedName("modo_preparo")
    private ArrayList<ModoPreparo> modoPreparo = null;

    public Evento getEvento() {
        return evento;
    }

    /**
     * The only setter on the outer class. A replacement Evento has to be built from an outer
     * instance (metadados.new Evento()), since Evento is an inner class.
     */
    public void setEvento(Evento evento) {
        this.evento = evento;
    }

    public Organizacao getOrganizacao() {
        return organizacao;
    }

    public ArrayList<Lutador> getLutadores() {
        return lutadores;
    }

    public String getVencedor() {
        return vencedor;
    }

    /**
     * False both for a fight that was not a draw and for a missing key; the two cannot be told
     * apart.
     */
    public boolean isEmpate() {
        return empate;
    }

    public String getCategoria() {
        return categoria;
    }

    public String getDisputaCinturao() {
        return disputaCinturao;
    }

    public String getResultadoLuta() {
        return resultadoLuta;
    }

    public String getPrograma() {
        return programa;
    }

    public ProgramaCompleto getProgramaCompleto() {
        return programaCompleto;
    }

    /**
     * Returns Integer.MIN_VALUE when the JSON had no temporada; getNumero works the same way.
     */
    public int getTemporada() {
        return temporada;
    }

    public int getNumero() {
        return numero;
    }

    public String getData() {
        return data;
    }

    /**
     * Like every list getter of Metadados itself, this returns null and not an empty list when the
     * key is absent.
     */
    public ArrayList<String> getPaises() {
        return paises;
    }

    public ArrayList<Profissional> getElenco() {
        return elenco;
    }

    public ArrayList<FichaTecnica> getCreditos() {
        return creditos;
    }

    public ArrayList<Tema> getTemas() {
        return temas;
    }

    public String getSinopse() {
        return sinopse;
    }

    public String getTempoPreparo() {
        return tempoPreparo;
    }

    public String getPorcao() {
        return porcao;
    }

    public String getDificuldade() {
        return dificuldade;
    }

    public ArrayList<Ingredientes> getIngredientes() {
        return ingredientes;
    }

    public ArrayList<ModoPreparo> getModoPreparo() {
        return modoPreparo;
    }

    /**
     * The event a fight or live media belongs to; data is "yyyy-MM-dd".
     */
    public class Evento implements Serializable {

        private static final long serialVersionUID = 2295166002617553432L;

        /**
         * Nested strings default to null, unlike the outer class's empty strings, so absent keys
         * read as null here.
         */
        private String titulo = null;
        private String data = null;

        public String getTitulo() {
            return titulo;
        }

        /**
         * The only setter among the nested types. It changes this Evento in place, and so changes
         * the Metadados that holds it.
         */
        public void setTitulo(String titulo) {
            this.titulo = titulo;
        }

        public String getData() {
            return data;
        }
    }

    /**
     * A fighter of lutadores, split into first name and surname.
     */
    public class Lutador implements Serializable {

        private static final long serialVersionUID = -8460311794542311541L;

        private String nome = null;
        private String sobrenome = null;

        public String getNome() {
            return nome;
        }

        public String getSobrenome() {
            return sobrenome;
        }
    }

    /**
     * The programme an episode belongs to.
     */
    public class ProgramaCompleto implements Serializable {

        private static final long serialVersionUID = 7722096553311466021L;

        private String titulo = null;
        /**
         * Mapped from titulo_secundario.
         */
        @SerializedName("titulo_secundario")
        private String tituloSecundario = null;

        public String getTitulo() {
            return titulo;
        }

        public String getTituloSecundario() {
            return tituloSecundario;
        }
    }

    /**
     * A person of the cast, with their role (e.g. "Diretor", "Chef") and character.
     */
    public class Profissional implements Serializable {

        private static final long serialVersionUID = 3519785372935468049L;

        private String funcao = null;
        private String nome = null;
        private String personagem = null;

        public String getFuncao() {
            return funcao;
        }

        public String getNome() {
            return nome;
        }

        public String getPersonagem() {
            return personagem;
        }
    }

    /**
     * A credit line of the technical sheet.
     */
    public class FichaTecnica implements Serializable {

        private static final long serialVersionUID = -2051950431573707617L;

        private String credito = null;
        private String nome = null;

        public String getCredito() {
            return credito;
        }

        public String getNome() {
            return nome;
        }
    }

    /**
     * A theme with its sub-themes.
     */
    public class Tema implements Serializable {

        private static final long serialVersionUID = 4944781342466211826L;

        private String pai = null;
        private ArrayList<String> filhos = null;

        public String getPai() {
            return pai;
        }

        public ArrayList<String> getFilhos() {
            // An absent list yields a new empty list on each call. Adding to it does not change
            // this Tema, while adding to a present list does.
            return filhos == null ? new ArrayList<String>() : filhos;
        }
    }

    /**
     * The ingredients of one dish of a recipe.
     */
    public class Ingredientes implements Serializable {

        private static final long serialVersionUID = -5199745839137000418L;

        private String prato = null;
        private ArrayList<String> itens = null;

        public String getPrato() {
            return prato;
        }

        public ArrayList<String> getItens() {
            // Same null handling as Tema.getFilhos: a fresh, unstored empty list when there are no
            // items.
            return itens == null ? new ArrayList<String>() : itens;
        }
    }

    /**
     * The steps of one dish of a recipe.
     */
    public class ModoPreparo implements Serializable {

        private static final long serialVersionUID = 1650315226599089407L;

        private String prato = null;
        private ArrayList<String> itens = null;

        public String getPrato() {
            return prato;
        }

        public ArrayList<String> getItens() {
            // Same null handling as Tema.getFilhos: a fresh, unstored empty list when there are no
            // steps.
            return itens == null ? new ArrayList<String>() : itens;
        }
    }
}
