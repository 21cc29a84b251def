/*
 * Asks ApiClient for the facets under a parent key and kind, flattens them in the background to
 * one list of facet values, and broadcasts that list on the main thread.
 */
package br.tv.horizonte.vod.padrao.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.Filtro;
import br.tv.horizonte.vod.padrao.android.vo.Filtros;

import java.util.ArrayList;

/**
 * Fetches the facets under paiKey and natureza and broadcasts all their values as "filtros".
 */
public class BuscaFacetadaTask extends AsyncTask<Void, Void, ArrayList<Filtro.Item.ItemFiltro>> {

    public static final String INTENT = "BUSCA_FACETADA_TASK_RESP";

    private BaseActivity activity;
    private String paiKey;
    private String natureza;

    public BuscaFacetadaTask(BaseActivity activity, String paiKey, String natureza) {
        this.activity = activity;
        this.paiKey = paiKey;
        this.natureza = natureza;
    }

    @Override
    protected ArrayList<Filtro.Item.ItemFiltro> doInBackground(Void... params) {
        try {
            Filtros filtros = ApiClient.getFiltros(activity, paiKey, natureza);
            // The answer and its inner facet group can each be missing, and either case falls
            // through to the null return.
            if (filtros != null && filtros.getFiltros() != null) {
                return filtros.getFiltros().getItensFiltro();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a missing group or an exception, and onPostExecute then sends nothing.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Filtro.Item.ItemFiltro> filtros) {
        if (filtros != null) {
            Intent intent = new Intent(INTENT);
            // putExtra takes the ArrayList as a Serializable, so its items must also be
            // serializable for the intent to carry them.
            intent.putExtra("filtros", filtros);
            activity.sendBroadcast(intent);
        }
    }
}
