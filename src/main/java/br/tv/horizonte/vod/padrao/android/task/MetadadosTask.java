package br.tv.horizonte.vod.padrao.android.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.fragment.MetadadosFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

/**
 * Fetches a media by its id (all media when there is none) and broadcasts the result as
 * "midias", whose first item the metadata screen shows. The receiver acts on RESULT_OK only, so
 * the broadcast is sent ordered with that code.
 */
public class MetadadosTask extends AsyncTask<Void, Void, Midias> {

    public static final String INTENT = "METADADOS_TASK_RESP";

    private BaseActivity activity;
    private String id;

    public MetadadosTask(MetadadosFragment fragment, Midia midia) {
        this.activity = fragment.getBaseActivity();
        // The numeric id becomes text for the query. No media gives the query without an id.
        this.id = midia == null ? "" : "" + midia.getId();
    }

    @Override
    protected Midias doInBackground(Void... params) {
        try {
            // Asks for page 1 only, as the screen needs just the first item.
            return ApiClient.getMidias(activity, "", id, 1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Midias midias) {
        // An empty result sends nothing, since there is no item to show.
        if (midias != null && !midias.getMidias().isEmpty()) {
            Intent intent = new Intent(INTENT);
            intent.putExtra("midias", midias);
            // Sent with no permission and no result receiver. A receiver earlier in the order
            // could change the code for later ones.
            activity.sendOrderedBroadcast(intent, null, null, null, Activity.RESULT_OK, null, null);
        }
    }
}
