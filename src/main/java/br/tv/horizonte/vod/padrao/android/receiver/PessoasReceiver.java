/*
 * Sends the Pessoas object from the "pessoas" extra to the people fragment and then dismisses
 * loading. Broadcasts lacking the extra leave everything unchanged.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.PessoasFragment;
import br.tv.horizonte.vod.padrao.android.vo.Pessoas;

/**
 * 
 * @desc Broadcast Receiver responsável por receber o objeto DTO de Pessoas
 */
public class PessoasReceiver extends BroadcastReceiver {

	/**
	 * Set by the constructor and used without a check, so it must be non-null when a broadcast
	 * arrives.
	 */
	private PessoasFragment fragment = null;

	public PessoasReceiver(PessoasFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("pessoas")) {
			fragment.updatePessoas((Pessoas) intent.getSerializableExtra("pessoas"));
			fragment.getBaseActivity().dismissLoading();
		}
	}

}
