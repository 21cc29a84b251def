/*
 * Chooses which ad unit DfpUtils.getAdUnit returns: VOD or SIMULCAST.
 */
package br.tv.horizonte.combate.vod.android.utils;

public enum DfpType {
    VOD, SIMULCAST
}
