/*
 * Represents one menu entry: a label, a flag marking the entry as a group header, and either an
 * Intent to launch or a resource string. Each constructor fills only one of the two targets, so
 * the other keeps its default: intent stays null or resource stays "".
 */
package br.tv.horizonte.vod.padrao.android.vo;

import android.content.Intent;

public class MenuItem {

    public MenuItem(String texto, boolean agrupador, Intent intent) {
        super();
        this.texto = texto;
        this.agrupador = agrupador;
        this.intent = intent;

    }

    public MenuItem(String texto, boolean agrupador, String resource) {
        super();
        this.texto = texto;
        this.agrupador = agrupador;
        this.resource = resource;
    }

    /**
     * Both constructors assign agrupador and texto, so only the defaults of intent and resource
     * ever survive construction.
     */
    private boolean agrupador = false;
    private String texto = null;
    private Intent intent = null;
    private String resource = "";

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public boolean isAgrupador() {
        return agrupador;
    }

    public void setAgrupador(boolean agrupador) {
        this.agrupador = agrupador;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

}
