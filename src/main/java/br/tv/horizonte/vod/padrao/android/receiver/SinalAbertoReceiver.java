package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.MainActivity;

/**
 * 
 * @desc Broadcast Receiver responsável por receber o objeto DTO de Sinal Aberto
 */
public class SinalAbertoReceiver extends BroadcastReceiver {

	private BaseActivity activity = null;

	/** Filtro Receiver para o Intent Filter referente a Trilhos de Sinal Aberto */
	public static final String SINAL_ABERTO_RESP = "SINAL_ABERTO_TASK_RESP";

	public SinalAbertoReceiver(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("SinalAbertoReceiver.onReceive", "SinalAbertoReceiver.onReceive sinalaberto - "+intent.hasExtra("sinalaberto"));
		// Only a MainActivity owner rebuilds its rails. Any other activity, or a broadcast missing
		// the extra, is ignored.
		if (intent.hasExtra("sinalaberto") && activity instanceof MainActivity) {
			((MainActivity)activity).montaTrilhos();
		}
	}

}
