/*
 * Fetches the categories for a parent key and kind in the background and broadcasts the answer on
 * the main thread. Callers learn of it only through a receiver registered for this action.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.Categorias;

/**
 * Fetches the categories under paiKey and natureza and broadcasts them as "categorias".
 */
public class CategoriasTask extends AsyncTask<Void, Void, Categorias> {

    /**
     * Action of the result broadcast; a receiver must filter on this exact string to get
     * "categorias".
     */
    public static final String INTENT = "CATEGORIAS_TASK_RESP";

    private BaseActivity activity;
    private String paiKey;
    private String natureza;

    public CategoriasTask(BaseActivity activity, String paiKey, String natureza) {
        this.activity = activity;
        this.paiKey = paiKey;
        this.natureza = natureza;
    }

    @Override
    protected Categorias doInBackground(Void... params) {
        try {
            return ApiClient.getCategorias(activity, paiKey, natureza);
        } catch (Exception e) {
            e.printStackTrace();
            // Errors are printed and turned into null, which onPostExecute treats as nothing to
            // send.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Categorias categorias) {
        if (categorias != null) {
            Intent intent = new Intent(INTENT);
            intent.putExtra("categorias", categorias);
            activity.sendBroadcast(intent);
        }
    }
}
