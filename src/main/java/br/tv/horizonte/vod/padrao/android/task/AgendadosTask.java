/*
 * Fetches the live-listing JSON in the background, parses it with Gson into AoVivo and broadcasts
 * it on the main thread under AgendadosReceiver's action. AoVivoTask passes false to
 * ApiClient.getAoVivo, while this passes true and stores nothing in preferences.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.receiver.AgendadosReceiver;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;

import com.google.gson.GsonBuilder;

/**
 * Fetches the scheduled events and broadcasts them as "midias".
 */
public class AgendadosTask extends AsyncTask<Void, Void, AoVivo> {

    /**
     * Taken from the receiver so that sender and listener share one action string.
     */
    public static final String INTENT = AgendadosReceiver.AGENDADOS_RESP;

    private BaseActivity activity;

    public AgendadosTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected AoVivo doInBackground(Void... params) {
        try {
            return new GsonBuilder().create().fromJson(ApiClient.getAoVivo(activity, true), AoVivo.class);
        } catch (Exception e) {
            e.printStackTrace();
            // Any network or parse error becomes null, and onPostExecute then sends nothing.
            return null;
        }
    }

    @Override
    protected void onPostExecute(AoVivo aoVivo) {
        if (aoVivo != null) {
            Intent intent = new Intent(INTENT);
            intent.putExtra("midias", aoVivo);
            activity.sendBroadcast(intent);
        }
    }
}
