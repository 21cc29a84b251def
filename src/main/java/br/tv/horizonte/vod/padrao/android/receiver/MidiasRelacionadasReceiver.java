/*
 * Passes related media from the "midiasRelacionadas" extra to the metadata fragment. Unlike most
 * receivers here, it does not dismiss loading, and broadcasts without the extra are ignored.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.MetadadosFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

/**
 * 
 * @desc Broadcast Receiver responsável por receber o objeto DTO de Midias Relacionadas
 */
public class MidiasRelacionadasReceiver extends BroadcastReceiver {

	/**
	 * Set once in the constructor and used without a null check, so it must be non-null when a
	 * broadcast arrives.
	 */
	private MetadadosFragment fragment = null;

	public MidiasRelacionadasReceiver(MetadadosFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("midiasRelacionadas")) {
			fragment.updateMidiasRelacionadas((Midias) intent.getSerializableExtra("midiasRelacionadas"));
		}
	}

}
