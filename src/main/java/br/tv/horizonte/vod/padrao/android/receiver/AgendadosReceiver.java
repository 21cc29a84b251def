package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.MainActivity;
import br.tv.horizonte.vod.padrao.android.fragment.AoVivoListaFragment;
import br.tv.horizonte.vod.padrao.android.fragment.BaseFragment;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;

/**
 * 
 * @desc Broadcast Receiver responsável por receber o objeto DTO de Eventos Agendados
 */
public class AgendadosReceiver extends BroadcastReceiver {

	/**
	 * Only one of these is set, depending on which constructor was used. The fragment takes
	 * precedence when handling the broadcast.
	 */
	private BaseFragment fragment = null;
	private BaseActivity activity = null;

	/** Filtro Receiver para o Intent Filter referente a Eventos Agendados */
	public static final String AGENDADOS_RESP = "AGENDADOS_RESP";

	public AgendadosReceiver(BaseActivity activity) {
		this.activity = activity;
	}

	public AgendadosReceiver(BaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AgendadosReceiver.onReceive", "AgendadosReceiver.onReceive eventos - " + intent.hasExtra("midias"));
		if (intent.hasExtra("midias")) {
			AoVivo aoVivo = (AoVivo) intent.getSerializableExtra("midias");
			// This log reads index 1 of the scheduled list, so it runs only when the list has at
			// least two entries.
			if (aoVivo.getAgendados().size() > 1) {
				Log.d("MIDIAS", "MIDIAS -" + aoVivo.getAgendados().get(1).getNome());
			}
			// A fragment owner must be an AoVivoListaFragment and an activity owner a
			// MainActivity, or the casts fail.
			if (fragment != null) {
				((AoVivoListaFragment) fragment).updateMidias((AoVivo) intent.getSerializableExtra("midias"));
				fragment.getBaseActivity().dismissLoading();
				Log.d("MIDIAS", "UPDATE MIDIAS");
			} else if (activity != null) {
				Log.d("MIDIAS", "MONTA TRILHO MIDIAS");
				((MainActivity) activity).montaTrilhoProximosEventos((AoVivo) intent.getSerializableExtra("midias"));
			}
		}
	}

}
