package br.tv.horizonte.combate.vod.android.api.model;

import br.tv.horizonte.combate.vod.android.api.entity.Simulcast;

/**
 * Body of GET combate on the simulcast API: {"simulcast": {...}}, the program now on the channel
 * (null when nothing is on).
 */
public class SimulcastModelRest {
    /**
     * Null both when nothing is on and when the key is missing, so callers must check it.
     */
    private Simulcast simulcast;

    public Simulcast getSimulcast() {
        return simulcast;
    }
}
