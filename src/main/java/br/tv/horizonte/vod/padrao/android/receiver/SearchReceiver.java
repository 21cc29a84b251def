/*
 * Forwards search results from the "midias" extra, with the "atualizar" flag, to the search
 * fragment. It does not dismiss loading.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.SearchFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

/**
 * 
 * @desc Broadcast Receiver responsável por receber o objeto DTO de Midias de Pesquisa
 */
public class SearchReceiver extends BroadcastReceiver {

	private SearchFragment fragment = null;

	public SearchReceiver(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("midias")) {
			// The flag comes back null when the sender left out "atualizar".
			fragment.updateMidias((Midias) intent.getSerializableExtra("midias"), (Boolean) intent.getSerializableExtra("atualizar"));
		}

	}

}
