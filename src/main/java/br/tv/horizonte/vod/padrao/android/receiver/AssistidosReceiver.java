package br.tv.horizonte.vod.padrao.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.fragment.AssistidosFragment;
import br.tv.horizonte.vod.padrao.android.vo.ProgressMidias;

/**
 * 
 * @desc Broadcast Receiver responsável por receber o objeto DTO de Vídeos Assistidos
 */
public class AssistidosReceiver extends BroadcastReceiver {

	private AssistidosFragment fragment = null;

	public AssistidosReceiver(AssistidosFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the extra is taken to mean nothing has been watched. The whole
		// activity content is swapped for the empty-message layout, and loading is dismissed
		// on that path too.
		if (intent.hasExtra("assistidos")) {
			fragment.updateAssistidos((ProgressMidias) intent.getSerializableExtra("assistidos"));
			fragment.getBaseActivity().dismissLoading();
		} else {
                    fragment.getBaseActivity().setContentView(R.layout.msg_empty_media);
                    TextView t = (TextView) fragment.getBaseActivity().findViewById(R.id.textViewMidiaEmpty);
                    t.setText(fragment.getBaseActivity().getResources().getString(R.string.texto_media_empty_assistido));
                    t.setVisibility(View.VISIBLE);
                    fragment.getBaseActivity().dismissLoading();
                }
	}

}
