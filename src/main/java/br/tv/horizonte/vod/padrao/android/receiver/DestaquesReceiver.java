/*
 * Passes each highlights broadcast to the fragment given at construction, then hides the
 * activity's loading indicator.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.DestaquesFragment;
import br.tv.horizonte.vod.padrao.android.vo.Destaques;

/**
 * Hands the home highlights of DestaquesTask to the carousel.
 */
public class DestaquesReceiver extends BroadcastReceiver {

	private DestaquesFragment fragment = null;

	public DestaquesReceiver(DestaquesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent without this extra changes nothing, and the loading indicator stays on screen.
		if (intent.hasExtra("destaques")) {
			fragment.updateDestaques((Destaques) intent.getSerializableExtra("destaques"));
			// This runs after the update, so loading is hidden once the carousel has its data.
			fragment.getBaseActivity().dismissLoading();
		}
	}
}
