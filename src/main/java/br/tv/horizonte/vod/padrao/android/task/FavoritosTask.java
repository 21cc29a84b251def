package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

/**
 * Fetches the user's favourites and broadcasts them as "favoritos"; an empty or failed list goes
 * without the extra, which the receiver shows as the empty-list message.
 */
public class FavoritosTask extends AsyncTask<Void, Void, Midias> {

    public static final String INTENT = "FAVORITOS_TASK_RESP";

    private BaseActivity activity;
    private long vodUser;

    public FavoritosTask(BaseActivity activity, long vodUser) {
        this.activity = activity;
        this.vodUser = vodUser;
    }

    @Override
    protected Midias doInBackground(Void... params) {
        try {
            // Any exception becomes null, which the broadcast below treats like an empty list.
            return ApiClient.getFavoritos(activity, vodUser);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Midias favoritos) {
        // Sent on every outcome so the receiver can switch to the empty-list message.
        Intent intent = new Intent(INTENT);
        if (favoritos != null && !favoritos.getMidias().isEmpty()) {
            intent.putExtra("favoritos", favoritos);
        }
        activity.sendBroadcast(intent);
    }
}
