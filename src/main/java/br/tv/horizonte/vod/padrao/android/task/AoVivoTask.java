package br.tv.horizonte.vod.padrao.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.receiver.AoVivoReceiver;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;

import com.google.gson.GsonBuilder;

/**
 * Fetches the live listing, keeps it in AppPrefs (AO_VIVO, the JSON; TEM_AO_VIVO, whether an
 * event is live) and broadcasts it as "eventos". Run by the application's poller (false) and by
 * the live screens (true); both get the same work.
 */
public class AoVivoTask extends AsyncTask<Void, Void, AoVivo> {

    public static final String INTENT = AoVivoReceiver.AO_VIVO_RESP;

    private Context context;

    public AoVivoTask(Context context, boolean fromScreen) {
        // The poller runs this outside any screen, so the application context is kept and no
        // activity is held.
        this.context = context.getApplicationContext();
    }

    @Override
    protected AoVivo doInBackground(Void... params) {
        try {
            String json = ApiClient.getAoVivo(context, false);
            AoVivo aoVivo = new GsonBuilder().create().fromJson(json, AoVivo.class);
            // Written only when the JSON parsed, so both entries come from the same answer.
            if (aoVivo != null) {
                AppPrefs prefs = new AppPrefs(context);
                prefs.putString(context, AppPrefs.AO_VIVO, json);
                prefs.putBoolean(context, AppPrefs.TEM_AO_VIVO, aoVivo.hasAoVivo());
            }
            return aoVivo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(AoVivo aoVivo) {
        // A failed fetch broadcasts nothing and leaves the previously stored listing in AppPrefs
        // as it was.
        if (aoVivo != null) {
            Intent intent = new Intent(INTENT);
            intent.putExtra("eventos", aoVivo);
            context.sendBroadcast(intent);
        }
    }
}
