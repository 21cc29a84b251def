package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

import java.net.URLEncoder;

/**
 * Fetches one page of a text search, returns it and broadcasts it as "midias" with "atualizar"
 * (true for the first page). The query is URL-encoded, as the client puts it in the URL as is.
 */
public class SearchTask extends AsyncTask<Void, Void, Midias> {

    public static final String INTENT = "SEARCH_TASK_RESP";

    private BaseActivity activity;
    private long vodUser;
    private String query;
    private int page;
    private boolean atualizar;

    public SearchTask(BaseActivity activity, long vodUser, String query, int page, boolean atualizar) {
        this.activity = activity;
        this.vodUser = vodUser;
        this.query = query;
        this.page = page;
        this.atualizar = atualizar;
    }

    @Override
    protected Midias doInBackground(Void... params) {
        try {
            // The query is encoded here because the client puts it into the URL as is. Any
            // failure, including a null query, is caught and ends as a null result.
            return ApiClient.search(activity, vodUser, URLEncoder.encode(query, "UTF-8"), page);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Midias midias) {
        // A failed search broadcasts nothing, so receivers of INTENT never get a null "midias".
        if (midias != null) {
            Intent intent = new Intent(INTENT);
            intent.putExtra("midias", midias);
            intent.putExtra("atualizar", atualizar);
            activity.sendBroadcast(intent);
        }
    }
}
