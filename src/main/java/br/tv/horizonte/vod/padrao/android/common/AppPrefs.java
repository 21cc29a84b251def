package br.tv.horizonte.vod.padrao.android.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file. Absent keys read as null, false or 0.
 */
public class AppPrefs {

    /** Raw JSON of the live listing, written by AoVivoTask. */
    public static final String AO_VIVO = "AO_VIVO";
    /** Whether that listing has a live event, written by AoVivoTask. */
    public static final String TEM_AO_VIVO = "TEM_AO_VIVO";
    /** Raw JSON of the open signal, written by SinalAbertoTask. */
    public static final String SINAL_ABERTO = "SINAL_ABERTO";
    /** Login expiry in epoch milliseconds, written by LoginTask. */
    public static final String TOKEN_EXPIRACAO = "TOKEN_EXPIRACAO";
    public static final String OPERADORA = "OPERADORA";
    public static final String OPERADORA_NOME = "OPERADORA_NOME";
    public static final String USER_PEID = "USER_PEID";
    public static final String USER_UEID = "USER_UEID";
    /** Number of devices of the user. */
    public static final String DISPOSITIVOS = "DISPOSITIVOS";
    /** Whether the user has shared something. */
    public static final String COMPARTILHAMENTO = "COMPARTILHAMENTO";

    /**
     * This file is separate from the default preferences used by AppCommon. Keys stored here are
     * not visible there.
     */
    private static final String NAME = "VodAppPrefs";

    private final SharedPreferences settings;

    public AppPrefs(Context context) {
        settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key) {
        return settings.getString(key, null);
    }

    public boolean getBoolean(Context context, String key) {
        return settings.getBoolean(key, false);
    }

    /**
     * An absent key reads as 0, so a missing TOKEN_EXPIRACAO means the epoch, which is always in
     * the past.
     */
    public long getLong(Context context, String key) {
        return settings.getLong(key, 0L);
    }

    /**
     * An absent key reads as 0, which cannot be told apart from a stored 0.
     */
    public int getInt(Context context, String key) {
        return settings.getInt(key, 0);
    }

    /**
     * A null value removes the key.
     */
    public void putString(Context context, String key, String value) {
        // commit writes synchronously, so the value is on disk when this returns.
        settings.edit().putString(key, value).commit();
    }

    public void putBoolean(Context context, String key, boolean value) {
        settings.edit().putBoolean(key, value).commit();
    }

    public void putLong(Context context, String key, long value) {
        settings.edit().putLong(key, value).commit();
    }

    public void putInt(Context context, String key, int value) {
        settings.edit().putInt(key, value).commit();
    }
}
