package br.tv.horizonte.vod.padrao.android.task;

import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;

import java.util.Date;

/**
 * The screens' ad round. No ad service is called here, so the round ends at once: it is marked
 * closed now, and the next one waits timer_publicidade from this moment.
 */
public class PublicidadeTask extends AsyncTask<Object, Void, Void> {

    private BaseActivity activity;

    public PublicidadeTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Object... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Milliseconds since the epoch, taken on the main thread after the empty background step,
        // so the wait starts now.
        AppCommon.getVodApplication(activity).setPublicidadeTimestampFechado(new Date().getTime());
    }
}
