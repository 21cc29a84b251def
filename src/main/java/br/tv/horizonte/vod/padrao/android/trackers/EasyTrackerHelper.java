/*
 * Fills Google Analytics custom dimensions from stored preferences and sends events, screen views
 * and a login-time metric through a Tracker. Every sender except sendCustomMetricFirstLogin first
 * calls configureDimensions, which reads AppPrefs and the login state and writes dimensions 1, 2,
 * 3, 5, 6 and 7 onto the tracker. Values placed with Tracker.set stay on the tracker and go out
 * with later hits, so the order of the set, send and reset calls decides what each hit carries.
 * Events and screen views are sent only while HttpCommon.isConnected reports a connection.
 */
package br.tv.horizonte.vod.padrao.android.trackers;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.VodApplication;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.common.StringCommon;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class EasyTrackerHelper {
    private static String TAG = "EasyTrackerHelper";

    /**
     * Tracker overload that delegates to configureDimensions, so a caller holding a plain Tracker
     * can refresh the dimensions before sending its own hits.
     */
    public static void setCustomDimensions(Tracker easyTracker, Context activity) {
        configureDimensions(easyTracker, activity);
    }

    /**
     * Refreshes the dimensions, puts the elapsed time into custom metric 1, sends a login-time
     * event whose action is the app name, then resets the metric. The time is divided by 1E09 and
     * truncated to int, so 2,750,000,000 becomes 2.
     */
    public static void sendCustomMetric(EasyTracker easyTracker, Context activity, long estimatedTime) {
        configureDimensions(easyTracker, activity);
        easyTracker.set(Fields.customMetric(1), "" + (int)(estimatedTime / 1E09) );
        sendEvent(easyTracker, "Tempo de Login", activity.getResources().getString(R.string.app_name), "Envio de tempo de login", activity);
        // Set values persist on the tracker, so without this reset later events and screen views
        // would repeat the login time.
        easyTracker.set(Fields.customMetric(1), "0");	//resetar indicador
        AppPrefs appPrefs = new AppPrefs(activity);
        String username = appPrefs.getString(activity, "LAST_VOD_USERNAME");
        Log.d(TAG, activity.getResources().getString(R.string.app_name));
        Log.d("TEMPO DE LOGIN", "User= " + username + " Tempo de login = " + (int)(estimatedTime / 1E09));
    }

    /**
     * Sends the first-access event only when an operadora is stored. Unlike sendCustomMetric it
     * does not refresh the other dimensions, and estimatedTime is only logged, never sent.
     */
    public static void sendCustomMetricFirstLogin(EasyTracker easyTracker, Context activity, long estimatedTime) {
        AppPrefs appPrefs = new AppPrefs(activity);
        String operadora = appPrefs.getString(activity.getApplicationContext(), AppPrefs.OPERADORA);

        if(operadora == null) return;

        // Takes the form "<manufacturer> <model>|Android". Nothing here clears it, so it stays on
        // the tracker for later hits.
        easyTracker.set(Fields.customDimension(4), Build.MANUFACTURER + " " + Build.MODEL + "|Android");

        sendEvent(easyTracker, "Primeiro Acesso", activity.getResources().getString(R.string.app_name), "Envio de Primeiro Acesso", activity);
        String username = appPrefs.getString(activity, "LAST_VOD_USERNAME");
        Log.d(TAG, activity.getResources().getString(R.string.app_name));
        Log.d("Primeiro Acesso", "User= " + username + " Tempo de login = " + (int)(estimatedTime / 1E09));
    }


    public static void setCustomDimensions(EasyTracker easyTracker, Context activity) {
        configureDimensions(easyTracker, activity);
    }

    /**
     * Sends nothing while offline. The label goes through StringCommon.toSlug, and every " Play"
     * is removed from the action, so "Filme Play" becomes "Filme". The event value is null. A
     * NullPointerException from building or sending is swallowed and the event is dropped without
     * notice. action must be non-null because replace runs before the try.
     */
    public static void sendEvent(EasyTracker easyTracker, String category, String action, String label, Context activity) {
        if(HttpCommon.isConnected(activity)) {
            String slugLabel = StringCommon.toSlug(label);
            String eventAction = action.replace(" Play","");

            Log.d(TAG, eventAction);
            Log.d("EasyTrackerHelper.sendEvent", "EasyTrackerHelper.sendEvent - " + category + "-" + eventAction + "-" + slugLabel);

            try{
                easyTracker.send(
                        MapBuilder.createEvent(category,
                                /*action*/ eventAction,
                                /*label*/  slugLabel,
                                /*value*/ null)
                                .build()
                );
            } catch(NullPointerException e){
                // ignorado
            }
        }
    }

    /**
     * Sends nothing while offline. It refreshes the dimensions, stores screenName under the "&cd"
     * key and sends an app-view hit. The name stays on the tracker afterwards.
     */
    public static void sendScreen(Tracker easyTracker, String screenName, Context activity) {
        if(HttpCommon.isConnected(activity)) {
            setCustomDimensions(easyTracker, activity);
            Log.d("EasyTrackerHelper.sendScreen", "EasyTrackerHelper.sendScreen - " + screenName);
            easyTracker.set("&cd", screenName);
            easyTracker.send(MapBuilder.createAppView().build());
        }
    }

    /**
     * Reads the preferences, the login state, the device count and the sharing flag. Each risky
     * read has its own try, so a failure leaves only that value at its starting default. Missing
     * strings become "indefinida" or "indefinido".
     */
    public static void configureDimensions(Tracker easyTracker, Context activity) {
        AppPrefs appPrefs = new AppPrefs(activity);
        String operadora = appPrefs.getString(activity.getApplicationContext(), AppPrefs.OPERADORA);
        String peid = appPrefs.getString(activity.getApplicationContext(), AppPrefs.USER_PEID);
        String username = appPrefs.getString(activity, "LAST_VOD_USERNAME");
        // Integer.MIN_VALUE marks a count that was not read. Below, this value and 0 both map to
        // "indefinido".
        int dispositivos = Integer.MIN_VALUE;
        boolean compartilhamento = false;
        // Stays null when isLoggedIn throws. Dimension 3 is then not set, and the tracker keeps
        // whatever value it held before.
        String statusLogin = null;

        Log.d("###########", "###### EASYTRACKER BEGIN ######");


        try {
            if (VodApplication.isLoggedIn(activity))
                statusLogin = "logado";
            else
                statusLogin = "não logado";
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            dispositivos = appPrefs.getInt(activity, AppPrefs.DISPOSITIVOS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            compartilhamento = appPrefs.getBoolean(activity, AppPrefs.COMPARTILHAMENTO);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(operadora != null){
            easyTracker.set(Fields.customDimension(1), operadora);
        } else {
            easyTracker.set(Fields.customDimension(1), "indefinida");
        }
        Log.d("Operadora", "Operadora - " + operadora);

        if(username != null){
            Log.e("SEND USER CD", username);
            easyTracker.set(Fields.customDimension(2), username);
        } else {
            easyTracker.set(Fields.customDimension(2), "indefinido");
        }
        Log.d("Username", "username - " + username);

        if(statusLogin != null){
            easyTracker.set(Fields.customDimension(3), statusLogin);
        }
        Log.d("StatusLogin", "StatusLogin - " + statusLogin);

        // A stored 3 is sent as "3"; 0 or an unread value is sent as "indefinido".
        if(Integer.MIN_VALUE != dispositivos && dispositivos != 0){
            easyTracker.set(Fields.customDimension(5), dispositivos + "");
        } else {
            easyTracker.set(Fields.customDimension(5), "indefinido");
        }
        Log.d("Dispositivos", "Dispositivos - " + dispositivos);


        // Always set. A failed read also counts as false. The value carries a trailing " |", so
        // true gives "sim |".
        easyTracker.set(Fields.customDimension(6), (compartilhamento ? "sim" : "não") + " |");

        if(peid != null){
            easyTracker.set(Fields.customDimension(7), peid);
        } else {
            easyTracker.set(Fields.customDimension(7), "indefinido");
        }
        Log.d("Compartilhamento", "Compartilhamento - " + compartilhamento);

        Log.d("###########", "###### EASYTRACKER END ######");
    }
}
