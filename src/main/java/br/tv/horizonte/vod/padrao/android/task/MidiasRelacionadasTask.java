/*
 * Fetches the media related to one media id in the background and broadcasts them on the main
 * thread under MIDIAS_RELACIONADAS_TASK_RESP.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

/**
 * Fetches the media related to a media and broadcasts them as "midiasRelacionadas".
 */
public class MidiasRelacionadasTask extends AsyncTask<Void, Void, Midias> {

    public static final String INTENT = "MIDIAS_RELACIONADAS_TASK_RESP";

    private BaseActivity activity;
    private String midiaId;

    public MidiasRelacionadasTask(BaseActivity activity, String midiaId) {
        this.activity = activity;
        this.midiaId = midiaId;
    }

    @Override
    protected Midias doInBackground(Void... params) {
        try {
            return ApiClient.getMidiasRelacionadas(activity, midiaId);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed fetch is printed and becomes null, and then no broadcast goes out.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Midias midias) {
        // Only null is filtered out. An answer with an empty list is still broadcast, so the
        // receiver must handle having no related media.
        if (midias != null) {
            Intent intent = new Intent(INTENT);
            intent.putExtra("midiasRelacionadas", midias);
            activity.sendBroadcast(intent);
        }
    }
}
