package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.fragment.FavoritosFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midias;

/**
 * 
 * @desc Broadcast Receiver responsável por receber o objeto DTO de Favoritos
 */
public class FavoritosReceiver extends BroadcastReceiver {

	private FavoritosFragment fragment = null;

	public FavoritosReceiver(FavoritosFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("favoritos")) {
			fragment.updateFavoritos((Midias) intent.getSerializableExtra("favoritos"));
			fragment.getBaseActivity().dismissLoading();
		} else {
                    // A missing extra is treated as no favorites: the activity content is replaced
                    // with the empty-message layout, and loading is dismissed.
                    fragment.getBaseActivity().setContentView(R.layout.msg_empty_media);
                    TextView t = (TextView) fragment.getBaseActivity().findViewById(R.id.textViewMidiaEmpty);
                    t.setText(fragment.getBaseActivity().getResources().getString(R.string.texto_media_empty_favorito));
                    fragment.getBaseActivity().findViewById(R.id.textViewMidiaEmpty).setVisibility(View.VISIBLE);
                    fragment.getBaseActivity().dismissLoading();
                }
	}

}
