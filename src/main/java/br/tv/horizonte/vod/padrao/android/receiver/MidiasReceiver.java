/*
 * Routes the "midias" extra and the "atualizar" flag to whichever media fragment it holds, then
 * dismisses loading.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.BaseFragment;
import br.tv.horizonte.vod.padrao.android.fragment.FacetMidiasFragment;
import br.tv.horizonte.vod.padrao.android.fragment.MidiasFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

/**
 * 
 * @desc Broadcast Receiver responsável por receber o objeto DTO de Midias
 */
public class MidiasReceiver extends BroadcastReceiver {

	private BaseFragment fragment = null;

	public MidiasReceiver(BaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("midias")) {
			// Only MidiasFragment and FacetMidiasFragment get the data, and any other fragment
			// type skips the update but still has loading dismissed. The flag is cast from a
			// Serializable, so it is null when the extra is absent.
			if (fragment instanceof MidiasFragment) {
				((MidiasFragment) fragment).updateMidias((Midias) intent.getSerializableExtra("midias"), (Boolean) intent.getSerializableExtra("atualizar"));				
			} else if (fragment instanceof FacetMidiasFragment) {
				((FacetMidiasFragment) fragment).updateMidias((Midias) intent.getSerializableExtra("midias"), (Boolean) intent.getSerializableExtra("atualizar"));
			}
			fragment.getBaseActivity().dismissLoading();
		}

	}
}
