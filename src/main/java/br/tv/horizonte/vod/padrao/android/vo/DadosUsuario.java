/*
 * Profile values have defaults and getters only. No constructor or setter here writes them, so
 * they are filled only by reflective deserialization of the profile data.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;

/**
 * The user's profile: name, e-mail, the linked Facebook token and Twitter keys, and the
 * authoriser (the pay-TV operator) with its logo.
 */
public class DadosUsuario implements Serializable {

    private static final long serialVersionUID = -1787352624860911095L;

    /**
     * The strings default to empty, so a missing key reads as "" and not null. twitter and
     * autorizador stay null when absent, so their getters' results need a null check.
     */
    private String nome = "";
    private String email = "";
    private String facebook = "";
    private Twitter twitter = null;
    private Autorizador autorizador = null;

    public String getNome() {
        return nome;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebook() {
        return facebook;
    }

    public Twitter getTwitter() {
        return twitter;
    }

    public Autorizador getAutorizador() {
        return autorizador;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its outer DadosUsuario and
     * is serialized together with it.
     */
    public class Twitter implements Serializable {

        private static final long serialVersionUID = 5240581170937787023L;

        private String key = null;
        private String secret = null;

        public String getKey() {
            return key;
        }

        public String getSecret() {
            return secret;
        }
    }

    public class Autorizador implements Serializable {

        private static final long serialVersionUID = -3379734981962154620L;

        private String imagem = null;

        public String getImagem() {
            return imagem;
        }
    }
}
