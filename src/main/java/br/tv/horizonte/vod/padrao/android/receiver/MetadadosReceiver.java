/*
 * Delivers the first media of the received list to the metadata fragment when the broadcast result
 * code is RESULT_OK, and logs an error on RESULT_CANCELED. Other result codes are ignored.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.tv.horizonte.vod.padrao.android.fragment.MetadadosFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

/**
 * 
 * @desc Broadcast Receiver responsável por receber o objeto DTO dos Metadados
 */
public class MetadadosReceiver extends BroadcastReceiver {

	private MetadadosFragment fragment = null;

	public MetadadosReceiver(MetadadosFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			if (intent.hasExtra("midias")) {
				
				// Only index 0 is used. An empty list would throw here, and loading would then not
				// be dismissed.
				fragment.updateMetadados((Midia) ((Midias) intent.getSerializableExtra("midias")).getMidias().get(0));
	    		fragment.getBaseActivity().dismissLoading();
			}
			break;
		case Activity.RESULT_CANCELED:
			Log.e("MetadadosReceiver", "METADADOS RECEIVER HAD A PROBLEM");
			break;
		}
		
	}

}
