package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.tv.horizonte.vod.padrao.android.fragment.MetadadosFragment;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;

/**
 * 
 * @desc Broadcast Receiver responsável por receber o objeto DTO de Verificação de Favorito, que indica se o atual vídeo é favoritado pelo usuário
 */
public class CheckFavoritoReceiver extends BroadcastReceiver {

	private MetadadosFragment fragment = null;

	public CheckFavoritoReceiver(MetadadosFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {		
		// Only updates the favorite button. Loading is not dismissed here, and a missing extra
		// does nothing.
		if (intent.hasExtra("checkFavorito")) {
			fragment.updateBtnFavorito((ApiSuccessCheck)intent.getSerializableExtra("checkFavorito"));
		}
	}

}
