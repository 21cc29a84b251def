/*
 * Holds one Midia of the watched list; its only field stays null when the entry carries no media.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.io.Serializable;

/**
 * An entry of the watched list.
 */
public class ProgressMidia implements Serializable {

    private static final long serialVersionUID = 5961300436419513407L;

    private Midia midia = null;

    public Midia getMidia() {
        return midia;
    }
}
