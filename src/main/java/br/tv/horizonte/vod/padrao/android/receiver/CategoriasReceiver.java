/*
 * Hands the Categorias object from the "categorias" extra to the fragment, then dismisses the
 * activity's loading indicator. Without the extra, nothing happens and this receiver does not
 * dismiss loading.
 */
package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.CategoriasFragment;
import br.tv.horizonte.vod.padrao.android.vo.Categorias;

/**
 * 
 * @desc Broadcast Receiver responsável por receber o objeto DTO de Categorias
 */
public class CategoriasReceiver extends BroadcastReceiver {

	private CategoriasFragment fragment = null;

	public CategoriasReceiver(CategoriasFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("categorias")) {
			// The update comes before the dismissal, so the content is in place before loading is
			// hidden.
			fragment.updateCategorias((Categorias) intent.getSerializableExtra("categorias"));
			fragment.getBaseActivity().dismissLoading();
		}
	}

}
