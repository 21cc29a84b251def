/*
 * Fetches the people for a parent key and kind in the background and broadcasts the Pessoas answer
 * on the main thread under PESSOAS_TASK_RESP. Its fields are set in the constructor and read only
 * in doInBackground.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.Pessoas;

/**
 * Fetches the people under paiKey, of the given kind, and broadcasts them as "pessoas".
 */
public class PessoasTask extends AsyncTask<Void, Void, Pessoas> {

    public static final String INTENT = "PESSOAS_TASK_RESP";

    private BaseActivity activity;
    private String paiKey;
    private String natureza;

    public PessoasTask(BaseActivity activity, String paiKey, String natureza) {
        this.activity = activity;
        this.paiKey = paiKey;
        this.natureza = natureza;
    }

    @Override
    protected Pessoas doInBackground(Void... params) {
        try {
            return ApiClient.getPessoas(activity, paiKey, natureza);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is printed and turned into null.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Pessoas pessoas) {
        // A null answer sends nothing, so a failed request is silent to listeners. Any non-null
        // answer goes out as it came.
        if (pessoas != null) {
            Intent intent = new Intent(INTENT);
            intent.putExtra("pessoas", pessoas);
            activity.sendBroadcast(intent);
        }
    }
}
