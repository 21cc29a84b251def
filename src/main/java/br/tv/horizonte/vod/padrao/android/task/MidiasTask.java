package br.tv.horizonte.vod.padrao.android.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

/**
 * Fetches one page of media, either of a category or person (categoriaKey, e.g.
 * "&categoria_key=K") or of a facet (its complete URL), returns it and broadcasts it as "midias"
 * with "atualizar": true for the first page, which rebuilds the list, false for the next pages,
 * which the caller appends from get().
 */
public class MidiasTask extends AsyncTask<Void, Void, Midias> {

    public static final String INTENT = "MIDIAS_TASK_RESP";

    private Activity activity;
    private String categoriaKey = "";
    private String urlToFacet = null;
    private int page;
    private boolean atualizar;

    public MidiasTask(Activity activity, String categoriaKey, int page, boolean atualizar) {
        this.activity = activity;
        this.categoriaKey = categoriaKey;
        this.page = page;
        this.atualizar = atualizar;
    }

    /**
     * Told apart from the other constructor only by parameter order. categoriaKey keeps its
     * default here.
     */
    public MidiasTask(String urlToFacet, Activity activity, int page, boolean atualizar) {
        this.activity = activity;
        this.urlToFacet = urlToFacet;
        this.page = page;
        this.atualizar = atualizar;
    }

    @Override
    protected Midias doInBackground(Void... params) {
        try {
            // A set urlToFacet takes precedence, and categoriaKey is not used then.
            if (urlToFacet != null) {
                return ApiClient.getMidias(activity, "", "", urlToFacet, page);
            }
            return ApiClient.getMidias(activity, categoriaKey, "", page);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Midias midias) {
        // atualizar is taken from the caller, not worked out from page, so the caller keeps the
        // two in step.
        if (midias != null) {
            Intent intent = new Intent(INTENT);
            intent.putExtra("midias", midias);
            intent.putExtra("atualizar", atualizar);
            activity.sendBroadcast(intent);
        }
    }
}
