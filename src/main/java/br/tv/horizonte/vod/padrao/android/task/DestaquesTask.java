/*
 * Loads the home highlights in the background and broadcasts them on the main thread.
 * DestaquesReceiver picks them up, updates the fragment and hides the loading indicator.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.Destaques;

/**
 * Fetches the home highlights and broadcasts them as "destaques".
 */
public class DestaquesTask extends AsyncTask<Void, Void, Destaques> {

    /**
     * Action of the highlights broadcast; a receiver registered for it gets the "destaques" extra.
     */
    public static final String INTENT = "DESTAQUES_TASK_RESP";

    private BaseActivity activity;

    public DestaquesTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Destaques doInBackground(Void... params) {
        try {
            return ApiClient.getDestaques(activity);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Destaques destaques) {
        // On null nothing is sent, so DestaquesReceiver never runs and the loading indicator it
        // would hide stays up.
        if (destaques != null) {
            Intent intent = new Intent(INTENT);
            intent.putExtra("destaques", destaques);
            activity.sendBroadcast(intent);
        }
    }
}
