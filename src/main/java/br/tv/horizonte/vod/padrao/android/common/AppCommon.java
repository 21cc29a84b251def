package br.tv.horizonte.vod.padrao.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.VodApplication;

import java.util.UUID;

/**
 * Static helpers shared by the screens, the tasks and the API client.
 */
public class AppCommon {

    private static final String UUID_KEY = "DEVICE_UUID";

    /**
     * The cast holds only while the manifest's application class is VodApplication.
     */
    public static VodApplication getVodApplication(Context context) {
        return (VodApplication) context.getApplicationContext();
    }

    /**
     * Finds a view by the name of its id; null when the layout has no such id.
     */
    public static View getViewById(Activity activity, String idName) {
        // getIdentifier returns 0 for an unknown name.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    /**
     * Starts a new thread on every call, with no pool. The returned thread is already running.
     */
    public static Thread performOnBackgroundThread(final Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.start();
        return thread;
    }

    /**
     * The "no connection" dialog. Only an Activity that is not finishing can show it; it is posted
     * to its UI thread, as callers run on background threads too.
     */
    public static void showConectionDialog(Context context) {
        // A non-Activity context is ignored without any message.
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.app_common_sem_conexao_titulo)
                            .setMessage(R.string.app_common_sem_conexao_mensagem)
                            .setNegativeButton(android.R.string.ok, null)
                            .create().show();
                }
            }
        });
    }

    /**
     * The generic "try again" toast of a request that failed; callable from any thread.
     */
    public static void showDefaultToast(Context context) {
        // Posting to the main looper lets the toast be made from any thread. The application
        // context keeps the caller's Activity out of the post.
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, R.string.app_common_tente_novamente, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A toast with an icon (btn_check or btn_alert) before the text.
     */
    public static void showToast(Context context, int iconRes, String text) {
        // Builds views and a Toast directly, so it must run on a thread with a looper, normally
        // the UI thread.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        layout.addView(icon);
        TextView textView = new TextView(context);
        textView.setText(text);
        layout.addView(textView);

        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public static void putBooleanSharedPreferences(Context context, String key, boolean value) {
        // commit writes to disk synchronously before returning.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanSharedPreferences(Context context, String key) {
        // An absent key reads as false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    /**
     * The device id sent as "duuid": a random UUID made on first use and kept from then on.
     */
    public static synchronized String getUuid(Context context) {
        // Synchronized, so two threads on first use cannot create and store different ids.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = prefs.getString(UUID_KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // Written before the id is returned, so the first value sent is the one kept.
            prefs.edit().putString(UUID_KEY, uuid).commit();
        }
        return uuid;
    }
}
