/*
 * Keeps the ads flag in the app's default SharedPreferences behind static methods.
 */
package br.com.alsavel.avcapiclient.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {
    /**
     * Null until init runs, and both accessors dereference it, so init must come first, as
     * AVCInteractor.Builder.create does.
     */
    private static SharedPreferences sp;

    private static final String ADS_ENABLED = "ads_enabled";

    public static void init(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isAdsEnabled(){
        // Returns false until a check has stored a value.
        return sp.getBoolean(ADS_ENABLED, false);
    }

    public static void setAdsEnabled(boolean isEnabled) {
        // apply updates the in-memory value at once and writes to disk later, so the mapper's read
        // right after sees the new flag.
        sp.edit().putBoolean(ADS_ENABLED, isEnabled).apply();
    }
}
