/*
 * Builds ad unit paths from one fixed base: VOD gets "/ufc", and every other type (here only
 * SIMULCAST) gets "/combate-ao-vivo".
 */
package br.tv.horizonte.combate.vod.android.utils;

public class DfpUtils {
    private static final String COMBATE_ADUNIT_BASE = "alsavel.combate-play";

    public static String getAdUnit(DfpType type){
        switch (type){
            case VOD: return COMBATE_ADUNIT_BASE+"/ufc";
            default: return COMBATE_ADUNIT_BASE+"/combate-ao-vivo";
        }
    }
}
