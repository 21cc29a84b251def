/*
 * Forwards live-event broadcasts carrying the "eventos" extra to the fragment or activity it was
 * built with. A fragment gets the media and has loading dismissed, and then the main activity's
 * rails are rebuilt.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.MainActivity;
import br.tv.horizonte.vod.padrao.android.fragment.BaseFragment;
import br.tv.horizonte.vod.padrao.android.fragment.ItensAoVivoFragment;
import br.tv.horizonte.vod.padrao.android.fragment.ItensAoVivoVideoFragment;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;

/**
 * 
 * @desc Broadcast Receiver responsável por receber o objeto DTO de Eventos Ao Vivo
 */
public class AoVivoReceiver extends BroadcastReceiver {

	private BaseFragment fragment = null;
	private BaseActivity activity = null;

	/** Filtro Receiver para o Intent Filter referente a Eventos Ao Vivo */
	public static final String AO_VIVO_RESP = "AOVIVO_TASK_RESP";

	public AoVivoReceiver(BaseActivity activity) {
		this.activity = activity;
	}

	public AoVivoReceiver(BaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AoVivoReceiver.onReceive", "AoVivoReceiver.onReceive eventos - " + intent.hasExtra("eventos"));
		if (intent.hasExtra("eventos")) {
			if (fragment != null) {
				try {
					// ItensAoVivoFragment receives only the media of the first live entry. Any
					// other fragment is cast to ItensAoVivoVideoFragment and gets the whole
					// object. An empty list or another fragment type throws, the exception is
					// caught, and loading is still dismissed.
					if (fragment instanceof ItensAoVivoFragment) {
						((ItensAoVivoFragment) fragment).updateMidias(((AoVivo) intent.getSerializableExtra("eventos")).getAovivo().get(0).getMidias());
					} else {
						((ItensAoVivoVideoFragment) fragment).updateMidias((AoVivo) intent.getSerializableExtra("eventos"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				fragment.getBaseActivity().dismissLoading();
			}
			Log.d("Está na main", "Está na main");
			// This also runs for receivers built with a fragment. There the activity is null, and
			// the resulting exception is caught and printed.
			try {
				((MainActivity) activity).montaTrilhos();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
