/*
 * Runs the favourite check off the main thread and broadcasts the whole answer object under
 * CHECK_FAVORITO_TASK_RESP, as a serializable extra.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;

/**
 * Asks whether the media is among the user's favourites and broadcasts the answer as
 * "checkFavorito".
 */
public class CheckFavoritoTask extends AsyncTask<Void, Void, ApiSuccessCheck> {

    public static final String INTENT = "CHECK_FAVORITO_TASK_RESP";

    private BaseActivity activity;
    private String midiaId;
    private long vodUser;

    public CheckFavoritoTask(BaseActivity activity, String midiaId, long vodUser) {
        this.activity = activity;
        this.midiaId = midiaId;
        this.vodUser = vodUser;
    }

    @Override
    protected ApiSuccessCheck doInBackground(Void... params) {
        try {
            return ApiClient.checkFavorito(activity, midiaId, vodUser);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed check produces no broadcast at all, so listeners get neither a positive nor
            // a negative answer.
            return null;
        }
    }

    @Override
    protected void onPostExecute(ApiSuccessCheck check) {
        // Only a non-null answer is sent, and whether the media is a favourite is left inside the
        // check object for the receiver to read.
        if (check != null) {
            Intent intent = new Intent(INTENT);
            intent.putExtra("checkFavorito", check);
            activity.sendBroadcast(intent);
        }
    }
}
