/*
 * Dismisses the fragment's loading indicator when a broadcast carries the "midias" extra. The
 * media payload itself is not read here, and broadcasts without the extra are ignored.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.ComoFazerFragment;

/**
 * 
 * @desc Broadcast Receiver responsável por receber as Midias da tela Como Fazer
 */
public class ComoFazerReceiver extends BroadcastReceiver {

	private ComoFazerFragment fragment = null;

	public ComoFazerReceiver(ComoFazerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("midias")) {
			fragment.getBaseActivity().dismissLoading();
		}
	}

}
