package br.tv.horizonte.vod.padrao.android;

import br.tv.horizonte.vod.padrao.android.vo.Playback;

/**
 * Player nativo (use_player_nativo): o mesmo fluxo do PlayerVideoActivity, tocando o stream HLS
 * da sessão de playback (ou o Smooth Streaming quando não há HLS).
 */
public class NativePlayerVideoActivity extends PlayerVideoActivity {

	/**
	 * Unlike the parent, this never picks the Globo Vídeos URL. A null result makes iniciaPlayback
	 * show the error.
	 */
	@Override
	protected String escolheUrl(Playback.Videos videos) {
		return videos == null ? null : primeiraUrl(videos.getHls(), videos.getSs());
	}
}
