package br.tv.horizonte.combate.vod.android.ui.live;

/**
 * What the live screen's player shows: the live channel or a fight of the live event.
 */
enum LiveActivityType {
    /**
     * The shown code never reads the ordinals.
     */
    LIVE, VOD
}
