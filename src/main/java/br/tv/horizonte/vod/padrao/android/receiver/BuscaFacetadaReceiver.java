/*
 * Passes the filter list from the "filtros" extra to the search-filter fragment and dismisses
 * loading. Broadcasts without that extra are ignored.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.BuscaFacetadaFragment;

import java.util.ArrayList;

/**
 * 
 * @desc Broadcast Receiver responsável por receber o objeto DTO de Filtros de Busca
 */
public class BuscaFacetadaReceiver extends BroadcastReceiver {

	private BuscaFacetadaFragment fragment = null;

	public BuscaFacetadaReceiver(BuscaFacetadaFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("filtros")) {
			// The raw ArrayList cast carries no element type, so the fragment must accept whatever
			// elements the sender put in.
			fragment.updateFiltros((ArrayList) intent.getSerializableExtra("filtros"));
			fragment.getBaseActivity().dismissLoading();
		}
	}

}
