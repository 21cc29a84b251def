/*
 * Runs the programme fetch off the main thread and hands the result back on it. doInBackground
 * stores a non-null JSON in preferences before returning it, so the stored copy is written before
 * any listener hears of it. onPostExecute then broadcasts on the main thread.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.receiver.SinalAbertoReceiver;

/**
 * Fetches the open channel's programme, keeps its JSON in AppPrefs.SINAL_ABERTO and broadcasts
 * it as "sinalaberto".
 */
public class SinalAbertoTask extends AsyncTask<Void, Void, String> {

    /**
     * Reusing the receiver's own constant keeps the sending action and the receiver's filter on
     * the same string.
     */
    public static final String INTENT = SinalAbertoReceiver.SINAL_ABERTO_RESP;

    private Context context;

    public SinalAbertoTask(Context context) {
        // Keeping only the application context means the task holds no screen, and both
        // preferences and broadcasts work without one.
        this.context = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String json = ApiClient.getSinal(context);
            // A null answer or an exception leaves the stored JSON untouched, so the last good
            // programme stays in preferences.
            if (json != null) {
                new AppPrefs(context).putString(context, AppPrefs.SINAL_ABERTO, json);
            }
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String json) {
        // On failure nothing is broadcast, and listeners keep what they already had.
        if (json != null) {
            Intent intent = new Intent(INTENT);
            intent.putExtra("sinalaberto", json);
            context.sendBroadcast(intent);
        }
    }
}
