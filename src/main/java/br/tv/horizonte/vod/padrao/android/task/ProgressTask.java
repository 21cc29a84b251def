/*
 * Fetches a media's watch progress in the background and hands it, on the main thread, to a target
 * chosen by the constructor. That target is the metadata fragment's bar or one row of the
 * favourites and watched adapter. Each constructor sets exactly one of fragment and adapter, and
 * onPostExecute branches on fragment being null.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.os.AsyncTask;
import android.view.View;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.adapter.FavoritosAssistindoAdapter;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.fragment.BaseFragment;
import br.tv.horizonte.vod.padrao.android.fragment.MetadadosFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Progress;

/**
 * Fetches how much of a media the user has watched and shows it: on the metadata screen's bar,
 * or on a row of the favourites and watched lists (the progress is kept on the media).
 */
public class ProgressTask extends AsyncTask<Void, Void, Progress> {

    private BaseActivity activity;
    /**
     * Set only by the first constructor, and its presence is what routes the result to the
     * fragment.
     */
    private MetadadosFragment fragment = null;
    private FavoritosAssistindoAdapter adapter = null;
    private View itemView = null;
    private Midia midia;
    private long vodUser;

    public ProgressTask(MetadadosFragment fragment, Midia midia, long vodUser) {
        this.activity = fragment.getBaseActivity();
        this.fragment = fragment;
        this.midia = midia;
        this.vodUser = vodUser;
    }

    /**
     * Here the fragment only supplies the activity and lista is not read, so fragment stays null
     * and the adapter path is taken.
     */
    public ProgressTask(BaseFragment fragment, FavoritosAssistindoAdapter adapter, View itemView, Midia midia, long vodUser, boolean lista) {
        this.activity = fragment.getBaseActivity();
        this.adapter = adapter;
        this.itemView = itemView;
        this.midia = midia;
        this.vodUser = vodUser;
    }

    @Override
    protected Progress doInBackground(Void... params) {
        try {
            return ApiClient.buscaProgresso(activity, "" + midia.getId(), vodUser);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Progress progress) {
        if (fragment != null) {
            // A null progress from a failed fetch is passed on as it is.
            fragment.updateProgressBar(progress);
        } else {
            // The progress is stored on the media first, because the row is redrawn from that
            // media.
            midia.setProgress(progress);
            adapter.updateProgressBar(itemView, midia);
        }
    }
}
